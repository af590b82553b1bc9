/*
 * Binds the downloads_card_view layout, whose root is a CardView, together with an inner
 * LinearLayout, two ImageViews and two TextViews. inflate inflates detached and hands off to bind,
 * which checks the five child IDs in order and throws a NullPointerException naming the first one
 * missing. The root is exposed twice, as getRoot() and as card, because the card itself is the
 * root.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class DownloadsCardViewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView arrowDownload;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout cardLayout;

  @NonNull
  public final ImageView imageDownload;

  @NonNull
  public final TextView numberDownload;

  @NonNull
  public final TextView textDownload;

  private DownloadsCardViewBinding(@NonNull CardView rootView, @NonNull ImageView arrowDownload,
      @NonNull CardView card, @NonNull LinearLayout cardLayout, @NonNull ImageView imageDownload,
      @NonNull TextView numberDownload, @NonNull TextView textDownload) {
    this.rootView = rootView;
    this.arrowDownload = arrowDownload;
    this.card = card;
    this.cardLayout = cardLayout;
    this.imageDownload = imageDownload;
    this.numberDownload = numberDownload;
    this.textDownload = textDownload;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadsCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadsCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the CardView root itself; it is added to parent only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.downloads_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadsCardViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.arrowDownload;
      ImageView arrowDownload = ViewBindings.findChildViewById(rootView, id);
      if (arrowDownload == null) {
        break missingId;
      }

      // No lookup is made for card because the root itself is the card:
      // ViewBindings.findChildViewById searches only below the root, so an ID search could not
      // return it. The cast fails with ClassCastException, not the missing-view error, if the root
      // is another type.
      CardView card = (CardView) rootView;

      // The resource ID is card_layout while the field is cardLayout, so an error message for this
      // view shows the underscored name.
      id = R.id.card_layout;
      LinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.imageDownload;
      ImageView imageDownload = ViewBindings.findChildViewById(rootView, id);
      if (imageDownload == null) {
        break missingId;
      }

      id = R.id.numberDownload;
      TextView numberDownload = ViewBindings.findChildViewById(rootView, id);
      if (numberDownload == null) {
        break missingId;
      }

      id = R.id.textDownload;
      TextView textDownload = ViewBindings.findChildViewById(rootView, id);
      if (textDownload == null) {
        break missingId;
      }

      // card and the cast rootView are the same object, so getRoot() and card refer to one view in
      // every bound instance.
      return new DownloadsCardViewBinding((CardView) rootView, arrowDownload, card, cardLayout,
          imageDownload, numberDownload, textDownload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
