/*
 * Wraps the settings_download layout, whose root is a CardView, in a binding with typed view
 * fields. inflate creates the tree, and bind finds the five child views by id and throws on the
 * first one absent. getRoot returns the card.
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

public final class SettingsDownloadBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView arrowDownload;

  /**
   * Refers to the same CardView as rootView, since bind sets both from the root; changes through
   * either field reach one view.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView imageDownload;

  @NonNull
  public final TextView numberDownload;

  @NonNull
  public final LinearLayout rightContent;

  @NonNull
  public final TextView textDownload;

  private SettingsDownloadBinding(@NonNull CardView rootView, @NonNull ImageView arrowDownload,
      @NonNull CardView card, @NonNull ImageView imageDownload, @NonNull TextView numberDownload,
      @NonNull LinearLayout rightContent, @NonNull TextView textDownload) {
    this.rootView = rootView;
    this.arrowDownload = arrowDownload;
    this.card = card;
    this.imageDownload = imageDownload;
    this.numberDownload = numberDownload;
    this.rightContent = rightContent;
    this.textDownload = textDownload;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only for layout params. Attaching is a separate addView,
   * done only when attachToParent is true, and it fails if parent is then null.
   */
  @NonNull
  public static SettingsDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order arrowDownload, imageDownload, numberDownload, right_content, textDownload
   * decides which id is reported. With imageDownload and textDownload both missing, the exception
   * names imageDownload.
   */
  @NonNull
  public static SettingsDownloadBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.arrowDownload;
      ImageView arrowDownload = ViewBindings.findChildViewById(rootView, id);
      if (arrowDownload == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, so it cannot trigger the missing-view
      // path. A root that is not a CardView throws ClassCastException here once arrowDownload has
      // been found.
      CardView card = (CardView) rootView;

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

      id = R.id.right_content;
      LinearLayout rightContent = ViewBindings.findChildViewById(rootView, id);
      if (rightContent == null) {
        break missingId;
      }

      id = R.id.textDownload;
      TextView textDownload = ViewBindings.findChildViewById(rootView, id);
      if (textDownload == null) {
        break missingId;
      }

      return new SettingsDownloadBinding((CardView) rootView, arrowDownload, card, imageDownload,
          numberDownload, rightContent, textDownload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
