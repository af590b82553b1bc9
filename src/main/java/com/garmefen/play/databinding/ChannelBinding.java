/*
 * Holds typed references to the views of R.layout.channel. inflate inflates the layout, attaches
 * it to the parent when asked, and passes the root to bind. bind looks up eleven required children
 * by id, in a fixed order, and builds the binding only when every one is found. Otherwise it
 * throws a NullPointerException naming the first id it could not find. getRoot hands back the
 * CoordinatorLayout for use as a fragment's or activity's content.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.channel.ChannelDetailsView;
import com.garmefen.play.ui.views.NewFavoriteButton;

/**
 * Views of the channel layout (a channel's page): a collapsing header with the logo, subtitle,
 * subscribe button and premium card, over the channel's tabbed details.
 */
public final class ChannelBinding implements ViewBinding {
  /**
   * The layout's root, obtained by casting in bind. A root of any other type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ChannelDetailsView channelDetailsView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelSubtitle;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final NewFavoriteButton favoriteSection;

  @NonNull
  public final CardView premiumCardView;

  @NonNull
  public final TextView premiumDescriptionTextView;

  @NonNull
  public final TextView premiumTextView;

  @NonNull
  public final ConstraintLayout stationControls;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances only come from bind, after every view has been found.
   */
  private ChannelBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ChannelDetailsView channelDetailsView, @NonNull ImageView channelLogo,
      @NonNull TextView channelSubtitle, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull NewFavoriteButton favoriteSection, @NonNull CardView premiumCardView,
      @NonNull TextView premiumDescriptionTextView, @NonNull TextView premiumTextView,
      @NonNull ConstraintLayout stationControls, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.channelDetailsView = channelDetailsView;
    this.channelLogo = channelLogo;
    this.channelSubtitle = channelSubtitle;
    this.collapsingToolbar = collapsingToolbar;
    this.favoriteSection = favoriteSection;
    this.premiumCardView = premiumCardView;
    this.premiumDescriptionTextView = premiumDescriptionTextView;
    this.premiumTextView = premiumTextView;
    this.stationControls = stationControls;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while the parent still supplies
    // the layout params. Attaching is done below, so that the layout's root, not the parent, is
    // what gets bound.
    View root = inflater.inflate(R.layout.channel, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a break the message names the view
    // that was missing.
    int id;
    // A labeled block: any break jumps past the return straight to the throw below.
    missingId: {
      id = R.id.appBar;
      // Searches the children of rootView for the id and yields null when it is absent, which ends
      // the lookup.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.channelDetailsView;
      ChannelDetailsView channelDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (channelDetailsView == null) {
        break missingId;
      }

      id = R.id.channelLogo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelSubtitle;
      TextView channelSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (channelSubtitle == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.favoriteSection;
      NewFavoriteButton favoriteSection = ViewBindings.findChildViewById(rootView, id);
      if (favoriteSection == null) {
        break missingId;
      }

      id = R.id.premiumCardView;
      CardView premiumCardView = ViewBindings.findChildViewById(rootView, id);
      if (premiumCardView == null) {
        break missingId;
      }

      id = R.id.premiumDescriptionTextView;
      TextView premiumDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (premiumDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.premiumTextView;
      TextView premiumTextView = ViewBindings.findChildViewById(rootView, id);
      if (premiumTextView == null) {
        break missingId;
      }

      id = R.id.stationControls;
      ConstraintLayout stationControls = ViewBindings.findChildViewById(rootView, id);
      if (stationControls == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new ChannelBinding((CoordinatorLayout) rootView, appBar, channelDetailsView,
          channelLogo, channelSubtitle, collapsingToolbar, favoriteSection, premiumCardView,
          premiumDescriptionTextView, premiumTextView, stationControls, toolbar);
    }
    // getResourceName turns the id into its full name, for example "package:id/toolbar", so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
