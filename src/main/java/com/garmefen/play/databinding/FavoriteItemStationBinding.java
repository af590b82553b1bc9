/*
 * Binds the favorite_item_station layout: a FrameLayout root with a featured image, a square logo,
 * a sponsored row made of an image and a text, a premium label, and a shows text. The inflate
 * methods inflate the layout and delegate to bind, which resolves seven children in a fixed order
 * and stores them together with the root. The card field refers to the root itself rather than to
 * a child, so card and getRoot return the same object. Any absent child stops bind before a
 * binding exists, and the exception names that child.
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

public final class FavoriteItemStationBinding implements ViewBinding {
  /**
   * This field always holds the same instance as card.
   */
  @NonNull
  private final FrameLayout rootView;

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
  public final ImageView stationPremiumLabel;

  @NonNull
  public final TextView stationShows;

  private FavoriteItemStationBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout card,
      @NonNull ImageView featuredImageView, @NonNull SquareImageView logo,
      @NonNull ImageView sponsoredImageView, @NonNull LinearLayout sponsoredLayout,
      @NonNull TextView sponsoredTextView, @NonNull ImageView stationPremiumLabel,
      @NonNull TextView stationShows) {
    this.rootView = rootView;
    this.card = card;
    this.featuredImageView = featuredImageView;
    this.logo = logo;
    this.sponsoredImageView = sponsoredImageView;
    this.sponsoredLayout = sponsoredLayout;
    this.sponsoredTextView = sponsoredTextView;
    this.stationPremiumLabel = stationPremiumLabel;
    this.stationShows = stationShows;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteItemStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteItemStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorite_item_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteItemStationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // card is the root view cast, not a looked-up child, so it can never be missing and it never
      // changes id; a root that is not a FrameLayout fails here, before any lookup.
      FrameLayout card = (FrameLayout) rootView;

      id = R.id.featured_imageView;
      ImageView featuredImageView = ViewBindings.findChildViewById(rootView, id);
      if (featuredImageView == null) {
        break missingId;
      }

      id = R.id.logo;
      // The generic lookup returns the type of the receiving variable, so a view with this ID that
      // is not a SquareImageView fails with a ClassCastException instead of a null result.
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
      // sponsoredLayout and the sponsored image and text are looked up separately from rootView,
      // so each one must be reachable from the root by its own ID.
      LinearLayout sponsoredLayout = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredLayout == null) {
        break missingId;
      }

      id = R.id.sponsored_textView;
      TextView sponsoredTextView = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredTextView == null) {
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

      // The root appears twice here, once as rootView and once as card.
      return new FavoriteItemStationBinding((FrameLayout) rootView, card, featuredImageView, logo,
          sponsoredImageView, sponsoredLayout, sponsoredTextView, stationPremiumLabel,
          stationShows);
    }
    // If, for example, stationShows is the only child missing, all six earlier lookups succeed and
    // the message names id/stationShows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
