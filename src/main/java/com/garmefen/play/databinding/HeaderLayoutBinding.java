/*
 * Binds the header_layout layout: a ConstraintLayout root with back and profile icons as
 * SquareImageViews, a country flag image, a status bar background view, and primary and secondary
 * text views. The inflate methods create the layout and call bind, and bind resolves each of the
 * six children once. The root and the six children are exposed through getRoot and public final
 * fields. A missing child aborts bind before construction, and the exception names that child.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.SquareImageView;

public final class HeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SquareImageView backIcon;

  @NonNull
  public final ImageView countryFlagIcon;

  @NonNull
  public final SquareImageView profileIcon;

  @NonNull
  public final View statusbarBackground;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textViewSecondary;

  private HeaderLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull SquareImageView backIcon,
      @NonNull ImageView countryFlagIcon, @NonNull SquareImageView profileIcon,
      @NonNull View statusbarBackground, @NonNull TextView textView,
      @NonNull TextView textViewSecondary) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.countryFlagIcon = countryFlagIcon;
    this.profileIcon = profileIcon;
    this.statusbarBackground = statusbarBackground;
    this.textView = textView;
    this.textViewSecondary = textViewSecondary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size and configure the inflated root; the root is attached
    // afterward only when attachToParent is true.
    View root = inflater.inflate(R.layout.header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Each ID is assigned just before its lookup, so at any break, id names the view that was not
    // found.
    missingId: {
      id = R.id.backIcon;
      SquareImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.countryFlagIcon;
      ImageView countryFlagIcon = ViewBindings.findChildViewById(rootView, id);
      if (countryFlagIcon == null) {
        break missingId;
      }

      // profileIcon shares backIcon's custom type, so a plain ImageView under either ID fails with
      // a ClassCastException rather than a missing-view error.
      id = R.id.profileIcon;
      SquareImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.statusbarBackground;
      View statusbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusbarBackground == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // textViewSecondary is looked up last, so it is reported only when the other five children
      // are all present.
      id = R.id.textViewSecondary;
      TextView textViewSecondary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSecondary == null) {
        break missingId;
      }

      // This cast needs a ConstraintLayout root; after six successful lookups it is the only step
      // left that can fail.
      return new HeaderLayoutBinding((ConstraintLayout) rootView, backIcon, countryFlagIcon,
          profileIcon, statusbarBackground, textView, textViewSecondary);
    }
    // A missing countryFlagIcon, for example, produces a message ending in id/countryFlagIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
