/*
 * Binds the favorite_channel_card_view layout, whose ConstraintLayout root holds a premium label
 * image, a count text, and an image inside a CardView holder. The inflate methods build the view
 * tree and hand its root to bind, which looks up each child once and fails on the first absent
 * one. Callers then reach the views through the public final fields and reach the root through
 * getRoot.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class FavoriteChannelCardViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView channelPremiumLabel;

  @NonNull
  public final TextView countTextView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView imageHolder;

  private FavoriteChannelCardViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView channelPremiumLabel, @NonNull TextView countTextView,
      @NonNull ImageView image, @NonNull CardView imageHolder) {
    this.rootView = rootView;
    this.channelPremiumLabel = channelPremiumLabel;
    this.countTextView = countTextView;
    this.image = image;
    this.imageHolder = imageHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteChannelCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteChannelCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching, then calling addView, gives the same result as attaching
    // directly, while keeping the root available to bind in both cases.
    View root = inflater.inflate(R.layout.favorite_channel_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteChannelCardViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // The lookups run in field order, so a layout missing both the label and the count reports
    // only channelPremiumLabel.
    missingId: {
      id = R.id.channelPremiumLabel;
      ImageView channelPremiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelPremiumLabel == null) {
        break missingId;
      }

      id = R.id.count_textView;
      TextView countTextView = ViewBindings.findChildViewById(rootView, id);
      if (countTextView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_holder;
      CardView imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new FavoriteChannelCardViewBinding((ConstraintLayout) rootView,
          channelPremiumLabel, countTextView, image, imageHolder);
    }
    // getResourceName returns the package:type/entry form, so a missing image_holder gives a
    // message ending in id/image_holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
