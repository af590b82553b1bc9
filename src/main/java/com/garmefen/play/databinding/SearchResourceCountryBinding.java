/*
 * Binds the search_resource_country layout, a ConstraintLayout containing a card, a country image,
 * a name label and a divider. Both inflate overloads end in bind. bind resolves those four
 * children below the root and constructs the holder only once all are present; a missing one
 * produces an exception naming its ID.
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

public final class SearchResourceCountryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView countryImg;

  @NonNull
  public final TextView countryName;

  /**
   * Declared as a plain View, so the divider may be any view class in the layout.
   */
  @NonNull
  public final View divider;

  private SearchResourceCountryBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card,
      @NonNull ImageView countryImg, @NonNull TextView countryName, @NonNull View divider) {
    this.rootView = rootView;
    this.card = card;
    this.countryImg = countryImg;
    this.countryName = countryName;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResourceCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResourceCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_resource_country, parent, false);
    // Only a true flag adds the view, and then parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResourceCountryBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // For example, if card and countryImg are found but countryName is absent, id equals
    // R.id.countryName when the block breaks, and divider is never looked up.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.countryImg;
      ImageView countryImg = ViewBindings.findChildViewById(rootView, id);
      if (countryImg == null) {
        break missingId;
      }

      id = R.id.countryName;
      TextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new SearchResourceCountryBinding((ConstraintLayout) rootView, card, countryImg,
          countryName, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
