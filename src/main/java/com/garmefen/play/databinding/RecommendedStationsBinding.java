/*
 * Follows the same parent-rooted pattern for the recommended_stations layout. inflate puts the
 * layout's views into the given parent, then bind finds the arrow image, header, header layout and
 * live image below it and keeps references to them. No root view of its own is created, so getRoot
 * returns the parent that was passed in.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class RecommendedStationsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final TextView header;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView liveImageView;

  private RecommendedStationsBinding(@NonNull View rootView, @NonNull ImageView arrowImageView,
      @NonNull TextView header, @NonNull LinearLayout headerLayout,
      @NonNull ImageView liveImageView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.header = header;
    this.headerLayout = headerLayout;
    this.liveImageView = liveImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendedStationsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the annotation alone does not stop a null at run time, and parent
    // is both the inflation target and the search root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent and
    // returns parent, so its return value is not needed here.
    inflater.inflate(R.layout.recommended_stations, parent);
    return bind(parent);
  }

  @NonNull
  public static RecommendedStationsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // If header is missing, id still equals R.id.header when the block is left. The exception then
    // names header even though arrow_imageView was found.
    missingId: {
      id = R.id.arrow_imageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.live_imageView;
      ImageView liveImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveImageView == null) {
        break missingId;
      }

      return new RecommendedStationsBinding(rootView, arrowImageView, header, headerLayout,
          liveImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
