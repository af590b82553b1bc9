/*
 * Binds the new_horizontal_single_choice_items layout by merging it into a caller-supplied parent
 * and exposing its single LinearLayout. The parent is the binding's root, and bind only requires
 * that a linearLayout child can be found under it.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NewHorizontalSingleChoiceItemsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout linearLayout;

  private NewHorizontalSingleChoiceItemsBinding(@NonNull View rootView,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewHorizontalSingleChoiceItemsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is merged into the parent rather than given its own root, so a parent is
    // mandatory.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // After this call the layout's views are children of parent, which is why bind searches from
    // parent.
    inflater.inflate(R.layout.new_horizontal_single_choice_items, parent);
    return bind(parent);
  }

  @NonNull
  public static NewHorizontalSingleChoiceItemsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one lookup: the binding exists exactly when a LinearLayout with this ID is found
      // under the given view.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      return new NewHorizontalSingleChoiceItemsBinding(rootView, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
