/*
 * Holds direct references to the views of the favorite_button layout: a FrameLayout root with a
 * text label and three background views. Both inflate methods end in bind, and callers can also
 * pass an already inflated root straight to bind. bind looks up every child once and keeps it in a
 * final field, so later code reads fields instead of searching again. If any child is absent, no
 * binding is created and an exception names that child.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class FavoriteButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView favoriteTextView;

  @NonNull
  public final View revealBackgroundView;

  @NonNull
  public final View solidBackgroundView;

  @NonNull
  public final View strokeBackgroundView;

  private FavoriteButtonBinding(@NonNull FrameLayout rootView,
      @NonNull TextView favoriteTextView, @NonNull View revealBackgroundView,
      @NonNull View solidBackgroundView, @NonNull View strokeBackgroundView) {
    this.rootView = rootView;
    this.favoriteTextView = favoriteTextView;
    this.revealBackgroundView = revealBackgroundView;
    this.solidBackgroundView = solidBackgroundView;
    this.strokeBackgroundView = strokeBackgroundView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view, so attaching depends only on attachToParent.
    View root = inflater.inflate(R.layout.favorite_button, parent, false);
    // If attachToParent is true, parent must be non-null, or addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteButtonBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block while id still holds the ID just tried, and
    // the code after the block uses that ID to build its message.
    missingId: {
      id = R.id.favorite_textView;
      TextView favoriteTextView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTextView == null) {
        break missingId;
      }

      id = R.id.revealBackground_view;
      View revealBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (revealBackgroundView == null) {
        break missingId;
      }

      id = R.id.solidBackground_view;
      View solidBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (solidBackgroundView == null) {
        break missingId;
      }

      id = R.id.strokeBackground_view;
      View strokeBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (strokeBackgroundView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, and it runs only after all four
      // lookups succeed.
      return new FavoriteButtonBinding((FrameLayout) rootView, favoriteTextView,
          revealBackgroundView, solidBackgroundView, strokeBackgroundView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
