/*
 * Binds new_station_row, a ConstraintLayout row showing an image and three text views. inflate
 * builds the tree, and bind resolves the four children by id. It passes them, with the root cast
 * to ConstraintLayout, to the private constructor, so callers fill the row through the public
 * fields. A missing child stops bind with a NullPointerException naming its id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.garmefen.play.R;

public final class NewStationRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView typeTextView;

  private NewStationRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull ShapeableImageView imageView,
      @NonNull TextView nameTextView, @NonNull TextView typeTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.imageView = imageView;
    this.nameTextView = nameTextView;
    this.typeTextView = typeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewStationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the row root is inflated without LayoutParams from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewStationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root LayoutParams that suit
    // parent without adding it. Attaching happens only when attachToParent is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.new_station_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewStationRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      // The generic lookup is cast to ShapeableImageView on assignment, so a plain ImageView under
      // this id throws ClassCastException instead of taking the missing-view path.
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.typeTextView;
      TextView typeTextView = ViewBindings.findChildViewById(rootView, id);
      if (typeTextView == null) {
        break missingId;
      }

      return new NewStationRowBinding((ConstraintLayout) rootView, descriptionTextView, imageView,
          nameTextView, typeTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
