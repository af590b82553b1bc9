/*
 * Gives typed access to the views of the station_selection_item layout. inflate builds the tree
 * and calls bind. bind looks up six child views by id and also exposes the root itself as card. If
 * any lookup fails, bind throws a NullPointerException naming the missing id instead of returning
 * a binding.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.SquareImageView;

public final class StationSelectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView addCard;

  @NonNull
  public final TextView addTextview;

  @NonNull
  public final ConstraintLayout card;

  /**
   * loadingView and logo share the type SquareImageView but come from separate ids, so each needs
   * its own lookup.
   */
  @NonNull
  public final SquareImageView loadingView;

  @NonNull
  public final SquareImageView logo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView stationName;

  private StationSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView addCard, @NonNull TextView addTextview, @NonNull ConstraintLayout card,
      @NonNull SquareImageView loadingView, @NonNull SquareImageView logo,
      @NonNull ProgressBar progressBar, @NonNull TextView stationName) {
    this.rootView = rootView;
    this.addCard = addCard;
    this.addTextview = addTextview;
    this.card = card;
    this.loadingView = loadingView;
    this.logo = logo;
    this.progressBar = progressBar;
    this.stationName = stationName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the root, not the parent, is returned. The parent only supplies
    // layout params; a true attach flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.station_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationSelectionItemBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and is reported below.
    int id;
    // Lookups stop at the first null view, and the error path reports the id that was last
    // assigned.
    missingId: {
      id = R.id.add_card;
      CardView addCard = ViewBindings.findChildViewById(rootView, id);
      if (addCard == null) {
        break missingId;
      }

      id = R.id.add_textview;
      TextView addTextview = ViewBindings.findChildViewById(rootView, id);
      if (addTextview == null) {
        break missingId;
      }

      // card is the root itself, so no lookup or null check is needed. id still holds
      // R.id.add_textview at this step, but it is reassigned before the next lookup, so it can
      // never appear in the error message. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout card = (ConstraintLayout) rootView;

      id = R.id.loadingView;
      SquareImageView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.logo;
      SquareImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stationName;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      // card and rootView refer to the same ConstraintLayout object.
      return new StationSelectionItemBinding((ConstraintLayout) rootView, addCard, addTextview,
          card, loadingView, logo, progressBar, stationName);
    }
    // For example, if add_card and add_textview are found but loadingView is not, id is
    // R.id.loadingView when the loop breaks, and getResourceName turns it into the name shown in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
