/*
 * Turns a station_row layout into an object whose typed fields point at its child views, so
 * callers skip repeated lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds six children by id and wraps them together with the root, which is cast to
 * ConstraintLayout. If any child is absent, bind throws a NullPointerException that names that
 * child's resource.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class StationRowBinding implements ViewBinding {
  /**
   * The layout's root view, exposed only through getRoot; the public fields below are its
   * children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView stationImg;

  @NonNull
  public final TextView stationInfo;

  @NonNull
  public final LinearLayout stationInfoSection;

  @NonNull
  public final TextView stationName;

  private StationRowBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card,
      @NonNull View divider, @NonNull ImageView stationImg, @NonNull TextView stationInfo,
      @NonNull LinearLayout stationInfoSection, @NonNull TextView stationName) {
    this.rootView = rootView;
    this.card = card;
    this.divider = divider;
    this.stationImg = stationImg;
    this.stationInfo = stationInfo;
    this.stationInfoSection = stationInfoSection;
    this.stationName = stationName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attach is false, so the inflater can build layout params from the
    // parent; the view is then added only when the caller asks for it.
    View root = inflater.inflate(R.layout.station_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationRowBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id so it can be named in the error.
    int id;
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.stationImg;
      ImageView stationImg = ViewBindings.findChildViewById(rootView, id);
      if (stationImg == null) {
        break missingId;
      }

      id = R.id.stationInfo;
      TextView stationInfo = ViewBindings.findChildViewById(rootView, id);
      if (stationInfo == null) {
        break missingId;
      }

      id = R.id.stationInfoSection;
      LinearLayout stationInfoSection = ViewBindings.findChildViewById(rootView, id);
      if (stationInfoSection == null) {
        break missingId;
      }

      id = R.id.stationName;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      // Every child was found, so all fields are non-null; a root that is not a ConstraintLayout
      // would throw ClassCastException here.
      return new StationRowBinding((ConstraintLayout) rootView, card, divider, stationImg,
          stationInfo, stationInfoSection, stationName);
    }
    // id still holds the failed lookup's id because each step assigns it before searching, so the
    // message names that exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
