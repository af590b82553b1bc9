/*
 * Binds the didnt_find_anything layout, a ConstraintLayout root holding one
 * DidntFindAnythingButton. inflate creates the root detached, adds it to a parent only on request,
 * and then calls bind to find the button by ID. When the button is missing, bind throws a
 * NullPointerException carrying the ID's resource name, and the root cast assumes a
 * ConstraintLayout.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.browse.DidntFindAnythingButton;

public final class DidntFindAnythingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DidntFindAnythingButton didntFindAnythingButton;

  private DidntFindAnythingBinding(@NonNull ConstraintLayout rootView,
      @NonNull DidntFindAnythingButton didntFindAnythingButton) {
    this.rootView = rootView;
    this.didntFindAnythingButton = didntFindAnythingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DidntFindAnythingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DidntFindAnythingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.didnt_find_anything, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DidntFindAnythingBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump straight to the error path with id still
    // holding the missing view's ID.
    missingId: {
      id = R.id.didntFindAnythingButton;
      DidntFindAnythingButton didntFindAnythingButton = ViewBindings.findChildViewById(rootView, id);
      if (didntFindAnythingButton == null) {
        break missingId;
      }

      return new DidntFindAnythingBinding((ConstraintLayout) rootView, didntFindAnythingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
