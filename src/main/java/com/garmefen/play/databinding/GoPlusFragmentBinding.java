/*
 * Binds the go_plus_fragment layout: a ConstraintLayout root holding a card, an inner container, a
 * text, a header image, a monthly price text, a RecyclerView, and a status bar background view.
 * The inflate methods inflate the layout and delegate to bind. bind looks up all seven children in
 * turn and keeps them in final fields, and the first absent child aborts it with an exception
 * carrying that child's resource name. Callers can then use recyclerView and the other fields
 * directly, with no further lookups.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class GoPlusFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView goPlusCard;

  @NonNull
  public final ConstraintLayout goPlusContainer;

  @NonNull
  public final TextView goPlusTextView;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView monthlyPriceTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View statusbarBackground;

  private GoPlusFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull CardView goPlusCard,
      @NonNull ConstraintLayout goPlusContainer, @NonNull TextView goPlusTextView,
      @NonNull ImageView headerImage, @NonNull TextView monthlyPriceTextView,
      @NonNull RecyclerView recyclerView, @NonNull View statusbarBackground) {
    this.rootView = rootView;
    this.goPlusCard = goPlusCard;
    this.goPlusContainer = goPlusContainer;
    this.goPlusTextView = goPlusTextView;
    this.headerImage = headerImage;
    this.monthlyPriceTextView = monthlyPriceTextView;
    this.recyclerView = recyclerView;
    this.statusbarBackground = statusbarBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoPlusFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoPlusFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is built without being attached, so bind always receives the layout's own root and
    // never the parent.
    View root = inflater.inflate(R.layout.go_plus_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoPlusFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // The lookups go from goPlusCard to statusbarBackground, and that order decides which ID is
    // reported when several are missing.
    missingId: {
      id = R.id.goPlusCard;
      CardView goPlusCard = ViewBindings.findChildViewById(rootView, id);
      if (goPlusCard == null) {
        break missingId;
      }

      id = R.id.goPlus_container;
      // goPlusContainer is a child found by its own ID, not the root, even though both are
      // ConstraintLayouts.
      ConstraintLayout goPlusContainer = ViewBindings.findChildViewById(rootView, id);
      if (goPlusContainer == null) {
        break missingId;
      }

      id = R.id.goPlus_textView;
      TextView goPlusTextView = ViewBindings.findChildViewById(rootView, id);
      if (goPlusTextView == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.monthlyPrice_textView;
      TextView monthlyPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPriceTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // A view under this ID that is not a RecyclerView fails with a ClassCastException rather
      // than being reported as missing.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.statusbarBackground;
      View statusbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusbarBackground == null) {
        break missingId;
      }

      // All seven lookups have succeeded by this point, so the only remaining failure is the root
      // not being a ConstraintLayout.
      return new GoPlusFragmentBinding((ConstraintLayout) rootView, goPlusCard, goPlusContainer,
          goPlusTextView, headerImage, monthlyPriceTextView, recyclerView, statusbarBackground);
    }
    // getResourceName turns the numeric id back into its package:id/name form, which is what the
    // message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
