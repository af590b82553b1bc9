/*
 * Wraps the recent_video_stream layout. inflate builds the views, bind resolves six required
 * children beneath the LinearLayout root, and the resulting object exposes them as final fields
 * for the caller to fill in. A layout change that drops or retypes one of these IDs surfaces as an
 * exception from bind rather than as a later null access.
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

public final class RecentVideoStreamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final CardView durationCardView;

  @NonNull
  public final TextView durationTextView;

  /**
   * Declared as a plain View, so any view class under the gradient ID satisfies this field.
   */
  @NonNull
  public final View gradient;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView stationLogo;

  private RecentVideoStreamBinding(@NonNull LinearLayout rootView, @NonNull CardView card,
      @NonNull CardView durationCardView, @NonNull TextView durationTextView,
      @NonNull View gradient, @NonNull TextView name, @NonNull ImageView stationLogo) {
    this.rootView = rootView;
    this.card = card;
    this.durationCardView = durationCardView;
    this.durationTextView = durationTextView;
    this.gradient = gradient;
    this.name = name;
    this.stationLogo = stationLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentVideoStreamBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers that add the root to a container themselves; the inflated root receives no
    // parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentVideoStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs the layout params here. Attachment is decided separately below, so the
    // returned binding always wraps the inflated root.
    View root = inflater.inflate(R.layout.recent_video_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentVideoStreamBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Children are checked in the order card, duration_cardView, duration_textView, gradient,
    // name, station_logo. The first one found missing ends the search, and later ones are not
    // checked.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.duration_cardView;
      CardView durationCardView = ViewBindings.findChildViewById(rootView, id);
      if (durationCardView == null) {
        break missingId;
      }

      id = R.id.duration_textView;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.gradient;
      View gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.station_logo;
      ImageView stationLogo = ViewBindings.findChildViewById(rootView, id);
      if (stationLogo == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout, matching the type of the rootView field.
      return new RecentVideoStreamBinding((LinearLayout) rootView, card, durationCardView,
          durationTextView, gradient, name, stationLogo);
    }
    // Turns the failing ID into its resource name for the message. For example, a missing gradient
    // view yields text ending in id/gradient.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
