/*
 * Gives typed access to the views of the station_channels_list_entry layout. inflate builds the
 * view tree from that layout and passes its root to bind. bind looks up eight required child views
 * by id and hands them, with the root narrowed to ConstraintLayout, to the private constructor. A
 * caller that already holds an inflated view can call bind directly. A missing child makes bind
 * throw, so it never returns a partial binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.ShowImageView;

public final class StationChannelsListEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView podcastsCount;

  @NonNull
  public final ShowImageView showImageView;

  @NonNull
  public final TextView station;

  @NonNull
  public final LinearLayout subtitleSection;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView updated;

  /**
   * Private, so bind is the only way to get an instance, and every field has passed its null check
   * before it is assigned.
   */
  private StationChannelsListEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrow, @NonNull View divider, @NonNull TextView podcastsCount,
      @NonNull ShowImageView showImageView, @NonNull TextView station,
      @NonNull LinearLayout subtitleSection, @NonNull TextView title, @NonNull TextView updated) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.divider = divider;
    this.podcastsCount = podcastsCount;
    this.showImageView = showImageView;
    this.station = station;
    this.subtitleSection = subtitleSection;
    this.title = title;
    this.updated = updated;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationChannelsListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent, nothing supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationChannelsListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the parent only supplies layout params.
    // Attaching is done separately by addView, which keeps the inflated view, not the parent, as
    // the root passed to bind.
    View root = inflater.inflate(R.layout.station_channels_list_entry, parent, false);
    // Passing true with a null parent fails at addView with a NullPointerException, so any caller
    // asking to attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationChannelsListEntryBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and is reported below.
    int id;
    // Lookups run in field order and stop at the first absent view; each break jumps straight to
    // the error path after the block.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.podcasts_count;
      TextView podcastsCount = ViewBindings.findChildViewById(rootView, id);
      if (podcastsCount == null) {
        break missingId;
      }

      id = R.id.show_imageView;
      ShowImageView showImageView = ViewBindings.findChildViewById(rootView, id);
      if (showImageView == null) {
        break missingId;
      }

      id = R.id.station;
      TextView station = ViewBindings.findChildViewById(rootView, id);
      if (station == null) {
        break missingId;
      }

      id = R.id.subtitleSection;
      LinearLayout subtitleSection = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSection == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.updated;
      TextView updated = ViewBindings.findChildViewById(rootView, id);
      if (updated == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if the
      // bound root is not a ConstraintLayout.
      return new StationChannelsListEntryBinding((ConstraintLayout) rootView, arrow, divider,
          podcastsCount, showImageView, station, subtitleSection, title, updated);
    }
    // id still holds the identifier of the lookup that failed. For example, if arrow is found but
    // divider is not, id is R.id.divider, and getResourceName turns it into that resource's full
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
