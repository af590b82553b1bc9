/*
 * Holds the seven required children of the search_resource_channel layout: an image, name, info
 * text, premium label, divider and two card containers under a ConstraintLayout root. inflate
 * produces the view tree and passes its root to bind. bind looks up each child by ID in a fixed
 * order and returns a filled holder, or throws an exception naming the first child it could not
 * find.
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

public final class SearchResourceChannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView channelImg;

  @NonNull
  public final TextView channelInfo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView channelPremiumLabel;

  @NonNull
  public final View dividerChannel;

  @NonNull
  public final CardView imageHolder;

  /**
   * A second CardView besides imageHolder; both must exist for bind to succeed.
   */
  @NonNull
  public final CardView mask;

  private SearchResourceChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView channelImg, @NonNull TextView channelInfo, @NonNull TextView channelName,
      @NonNull ImageView channelPremiumLabel, @NonNull View dividerChannel,
      @NonNull CardView imageHolder, @NonNull CardView mask) {
    this.rootView = rootView;
    this.channelImg = channelImg;
    this.channelInfo = channelInfo;
    this.channelName = channelName;
    this.channelPremiumLabel = channelPremiumLabel;
    this.dividerChannel = dividerChannel;
    this.imageHolder = imageHolder;
    this.mask = mask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResourceChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attaching, so the caller decides where
    // the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResourceChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout params only; the later addView, when requested, is what attaches
    // the row.
    View root = inflater.inflate(R.layout.search_resource_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResourceChannelBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Children are checked in the order channelImg, channelInfo, channelName, channelPremiumLabel,
    // dividerChannel, image_holder, mask. If both channelName and mask are missing, only
    // channelName is reported, because the block exits at the first failure.
    missingId: {
      id = R.id.channelImg;
      ImageView channelImg = ViewBindings.findChildViewById(rootView, id);
      if (channelImg == null) {
        break missingId;
      }

      id = R.id.channelInfo;
      TextView channelInfo = ViewBindings.findChildViewById(rootView, id);
      if (channelInfo == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channelPremiumLabel;
      ImageView channelPremiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelPremiumLabel == null) {
        break missingId;
      }

      id = R.id.dividerChannel;
      View dividerChannel = ViewBindings.findChildViewById(rootView, id);
      if (dividerChannel == null) {
        break missingId;
      }

      id = R.id.image_holder;
      CardView imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.mask;
      CardView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root must be a ConstraintLayout for this
      // cast to work.
      return new SearchResourceChannelBinding((ConstraintLayout) rootView, channelImg, channelInfo,
          channelName, channelPremiumLabel, dividerChannel, imageHolder, mask);
    }
    // The message carries the resource name, for example one ending in id/mask, rather than the
    // numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
