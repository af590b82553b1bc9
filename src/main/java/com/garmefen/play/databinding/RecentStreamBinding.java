/*
 * Holds typed references to the eleven required child views of the recent_stream layout, whose
 * root is a LinearLayout. Both inflate overloads build the view tree from that layout and pass its
 * root to bind. bind looks up every child by ID and only then constructs the holder, so callers
 * read the public fields instead of looking views up. The constructor is private, so bind is the
 * only path to an instance, and every field is non-null once one exists.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.main.home.PodcastIcon;

public final class RecentStreamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bg;

  @NonNull
  public final CardView bgContainer;

  @NonNull
  public final TextView live;

  @NonNull
  public final ConstraintLayout logoContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final View outerCircleLarge;

  @NonNull
  public final View outerCircleSmall;

  @NonNull
  public final FrameLayout podcastLogoContainer;

  @NonNull
  public final ImageView stationLogo;

  @NonNull
  public final FrameLayout stationLogoContainer;

  /**
   * Typed as the app's PodcastIcon. The view under the streamIcon ID must be that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PodcastIcon streamIcon;

  private RecentStreamBinding(@NonNull LinearLayout rootView, @NonNull View bg,
      @NonNull CardView bgContainer, @NonNull TextView live,
      @NonNull ConstraintLayout logoContainer, @NonNull TextView name, @NonNull View outerCircleLarge,
      @NonNull View outerCircleSmall, @NonNull FrameLayout podcastLogoContainer,
      @NonNull ImageView stationLogo, @NonNull FrameLayout stationLogoContainer,
      @NonNull PodcastIcon streamIcon) {
    this.rootView = rootView;
    this.bg = bg;
    this.bgContainer = bgContainer;
    this.live = live;
    this.logoContainer = logoContainer;
    this.name = name;
    this.outerCircleLarge = outerCircleLarge;
    this.outerCircleSmall = outerCircleSmall;
    this.podcastLogoContainer = podcastLogoContainer;
    this.stationLogo = stationLogo;
    this.stationLogoContainer = stationLogoContainer;
    this.streamIcon = streamIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentStreamBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are not turned into layout
    // params, and the caller must add the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit
    // parent's type without adding the view yet. Attaching is done separately below, so bind
    // always receives the row root rather than parent.
    View root = inflater.inflate(R.layout.recent_stream, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentStreamBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Every null check breaks out of this labeled block and skips the constructor, so control
    // falls to the error path with id still naming the view that failed. For example, if bg is
    // found but bg_container is absent, id holds R.id.bg_container when the block is left.
    missingId: {
      id = R.id.bg;
      View bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.bg_container;
      CardView bgContainer = ViewBindings.findChildViewById(rootView, id);
      if (bgContainer == null) {
        break missingId;
      }

      id = R.id.live;
      TextView live = ViewBindings.findChildViewById(rootView, id);
      if (live == null) {
        break missingId;
      }

      id = R.id.logo_container;
      ConstraintLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.outer_circle_large;
      View outerCircleLarge = ViewBindings.findChildViewById(rootView, id);
      if (outerCircleLarge == null) {
        break missingId;
      }

      id = R.id.outer_circle_small;
      View outerCircleSmall = ViewBindings.findChildViewById(rootView, id);
      if (outerCircleSmall == null) {
        break missingId;
      }

      id = R.id.podcast_logo_container;
      FrameLayout podcastLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (podcastLogoContainer == null) {
        break missingId;
      }

      id = R.id.station_logo;
      ImageView stationLogo = ViewBindings.findChildViewById(rootView, id);
      if (stationLogo == null) {
        break missingId;
      }

      id = R.id.station_logo_container;
      FrameLayout stationLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoContainer == null) {
        break missingId;
      }

      id = R.id.streamIcon;
      PodcastIcon streamIcon = ViewBindings.findChildViewById(rootView, id);
      if (streamIcon == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast requires the root to be a
      // LinearLayout and throws ClassCastException otherwise.
      return new RecentStreamBinding((LinearLayout) rootView, bg, bgContainer, live, logoContainer,
          name, outerCircleLarge, outerCircleSmall, podcastLogoContainer, stationLogo,
          stationLogoContainer, streamIcon);
    }
    // getResourceName expands the int ID to its package:type/entry name, so the message ends in
    // id/bg_container rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
