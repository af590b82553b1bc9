/*
 * Binds the new_favorite_item_station layout, whose root is a LinearLayout that also serves as the
 * card, and which holds category, follow and name views plus a square logo. inflate creates the
 * tree with an optional parent and hands its root to bind, which casts the root and then looks up
 * five children by ID. The binding is created only when every lookup finds a view; otherwise bind
 * throws, naming the first missing ID.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.SquareImageView;

public final class NewFavoriteItemStationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by ID: bind casts the root to LinearLayout and stores it here, so card and getRoot()
   * are the same object.
   */
  @NonNull
  public final LinearLayout card;

  @NonNull
  public final TextView categoryTextView;

  @NonNull
  public final CardView followCardView;

  @NonNull
  public final TextView followTextView;

  @NonNull
  public final SquareImageView logo;

  @NonNull
  public final TextView nameTextView;

  private NewFavoriteItemStationBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout card,
      @NonNull TextView categoryTextView, @NonNull CardView followCardView,
      @NonNull TextView followTextView, @NonNull SquareImageView logo,
      @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.card = card;
    this.categoryTextView = categoryTextView;
    this.followCardView = followCardView;
    this.followTextView = followTextView;
    this.logo = logo;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFavoriteItemStationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFavoriteItemStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so inflate returns the layout root rather than the parent;
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.new_favorite_item_station, parent, false);
    // Passing true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFavoriteItemStationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException and never reaches the missing-ID message.
      LinearLayout card = (LinearLayout) rootView;

      id = R.id.category_textView;
      TextView categoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTextView == null) {
        break missingId;
      }

      id = R.id.followCardView;
      CardView followCardView = ViewBindings.findChildViewById(rootView, id);
      if (followCardView == null) {
        break missingId;
      }

      id = R.id.followTextView;
      TextView followTextView = ViewBindings.findChildViewById(rootView, id);
      if (followTextView == null) {
        break missingId;
      }

      id = R.id.logo;
      SquareImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name_textView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, so rootView and card hold the same
      // object.
      return new NewFavoriteItemStationBinding((LinearLayout) rootView, card, categoryTextView,
          followCardView, followTextView, logo, nameTextView);
    }
    // id still holds the ID of the lookup that returned null, e.g. R.id.followCardView if the
    // follow card is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
