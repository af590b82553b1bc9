/*
 * Wraps the tag_row_child layout, whose root is a ConstraintLayout, in an object with five typed
 * child fields. The inflate overloads build the tree from R.layout.tag_row_child and hand it to
 * bind. bind checks the five ids in a fixed order and stops at the first absent one. Only when all
 * five are found does it cast the root and build the binding.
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

public final class TagRowChildBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowDownload;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView countryImg;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView title;

  private TagRowChildBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowDownload,
      @NonNull CardView card, @NonNull ImageView countryImg, @NonNull View divider,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.arrowDownload = arrowDownload;
    this.card = card;
    this.countryImg = countryImg;
    this.divider = divider;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagRowChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagRowChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below through addView and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.tag_row_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagRowChildBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.arrowDownload;
      // findChildViewById has a generic return type, so if a view with this id exists but is not
      // an ImageView, the cast at this assignment throws ClassCastException instead of yielding
      // null.
      ImageView arrowDownload = ViewBindings.findChildViewById(rootView, id);
      if (arrowDownload == null) {
        break missingId;
      }

      // The lookup order decides the error text. If card and title are both absent, the block
      // breaks at card and the message ends with the resource name of card, not title.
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

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast comes only after all five lookups succeed, so a root of the wrong type shows
      // up as ClassCastException, not as the missing-id message.
      return new TagRowChildBinding((ConstraintLayout) rootView, arrowDownload, card, countryImg,
          divider, title);
    }
    // getResourceName returns the full name in the form package:type/entry, for example
    // com.garmefen.play:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
