/*
 * Binds the go_plus_card layout, whose ConstraintLayout root holds an action text, a description
 * text, an image and a title text. The root is also exposed as bgContainer. The inflate methods
 * create the view tree and pass its root to bind. bind resolves the four children in order and
 * stops with an exception naming the first one it cannot find.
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

public final class GoPlusCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionTextView;

  /**
   * bgContainer and the root are the same object, so changes made through either one affect both.
   */
  @NonNull
  public final ConstraintLayout bgContainer;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleTextView;

  private GoPlusCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionTextView, @NonNull ConstraintLayout bgContainer,
      @NonNull TextView descriptionTextView, @NonNull ImageView imageView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.actionTextView = actionTextView;
    this.bgContainer = bgContainer;
    this.descriptionTextView = descriptionTextView;
    this.imageView = imageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoPlusCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoPlusCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.go_plus_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoPlusCardBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.action_textView;
      TextView actionTextView = ViewBindings.findChildViewById(rootView, id);
      if (actionTextView == null) {
        break missingId;
      }

      // bgContainer is the root cast rather than a lookup, so it cannot trigger the missing-ID
      // path, and id keeps the value from the action lookup until the next assignment.
      ConstraintLayout bgContainer = (ConstraintLayout) rootView;

      id = R.id.description_textView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The same ConstraintLayout is passed as both rootView and bgContainer.
      return new GoPlusCardBinding((ConstraintLayout) rootView, actionTextView, bgContainer,
          descriptionTextView, imageView, titleTextView);
    }
    // If, for example, only title_textView is absent, the message names id/title_textView, because
    // id was last set just before that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
