/*
 * Binds one station item layout to typed fields for its logo, name, shows text, featured and
 * premium images, and a sponsored block. inflate builds the tree from R.layout.item_station and
 * passes the root to bind. bind treats the root FrameLayout itself as card, then looks up the
 * other eight views in a fixed order. It throws at the first one missing, so a broken layout
 * reports only one id per attempt. The root therefore appears twice in the binding, as rootView
 * and as card.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.SquareImageView;

public final class ItemStationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind casts the root instead of searching for it by id.
   */
  @NonNull
  public final FrameLayout card;

  @NonNull
  public final ImageView featuredImageView;

  @NonNull
  public final SquareImageView logo;

  @NonNull
  public final ImageView sponsoredImageView;

  @NonNull
  public final LinearLayout sponsoredLayout;

  @NonNull
  public final TextView sponsoredTextView;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final ImageView stationPremiumLabel;

  @NonNull
  public final TextView stationShows;

  private ItemStationBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout card,
      @NonNull ImageView featuredImageView, @NonNull SquareImageView logo,
      @NonNull ImageView sponsoredImageView, @NonNull LinearLayout sponsoredLayout,
      @NonNull TextView sponsoredTextView, @NonNull TextView stationName,
      @NonNull ImageView stationPremiumLabel, @NonNull TextView stationShows) {
    this.rootView = rootView;
    this.card = card;
    this.featuredImageView = featuredImageView;
    this.logo = logo;
    this.sponsoredImageView = sponsoredImageView;
    this.sponsoredLayout = sponsoredLayout;
    this.sponsoredTextView = sponsoredTextView;
    this.stationName = stationName;
    this.stationPremiumLabel = stationPremiumLabel;
    this.stationShows = stationShows;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here even when attachToParent is true, so the item's own root comes back; a
    // non-null parent only supplies layout params until addView below.
    View root = inflater.inflate(R.layout.item_station, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes addView throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Cast before any id is assigned, so a root that is not a FrameLayout throws
      // ClassCastException here rather than the missing-view error; the lookups below search only
      // inside the root.
      FrameLayout card = (FrameLayout) rootView;

      // Order decides the error: with both logo and stationName missing, the message names logo,
      // because it is checked earlier and the block is left at the first null.
      id = R.id.featured_imageView;
      ImageView featuredImageView = ViewBindings.findChildViewById(rootView, id);
      if (featuredImageView == null) {
        break missingId;
      }

      id = R.id.logo;
      SquareImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.sponsored_imageView;
      ImageView sponsoredImageView = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredImageView == null) {
        break missingId;
      }

      id = R.id.sponsored_layout;
      LinearLayout sponsoredLayout = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredLayout == null) {
        break missingId;
      }

      id = R.id.sponsored_textView;
      TextView sponsoredTextView = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredTextView == null) {
        break missingId;
      }

      id = R.id.stationName;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_premium_label;
      ImageView stationPremiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (stationPremiumLabel == null) {
        break missingId;
      }

      id = R.id.stationShows;
      TextView stationShows = ViewBindings.findChildViewById(rootView, id);
      if (stationShows == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed, so no partially filled binding is ever
      // returned.
      return new ItemStationBinding((FrameLayout) rootView, card, featuredImageView, logo,
          sponsoredImageView, sponsoredLayout, sponsoredTextView, stationName, stationPremiumLabel,
          stationShows);
    }
    // getResourceName turns the id left in place by the break into its readable resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
