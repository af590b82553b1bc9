/*
 * Binds the dialog_selector layout, whose root is a LinearLayout exposed twice, as getRoot() and
 * as bgContainer, together with its RecyclerView. Either inflate overload inflates detached,
 * optionally adds the root to the parent itself, and then hands the root to bind. bind fails with
 * a NullPointerException if the RecyclerView ID is absent.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class DialogSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bgContainer;

  @NonNull
  public final RecyclerView recyclerView;

  private DialogSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bgContainer, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.bgContainer = bgContainer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, so bind
    // always receives the LinearLayout. Attaching is done separately below, and passing
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectorBinding bind(@NonNull View rootView) {
    // The root view is itself the bgContainer, so no ID lookup is made for it, and this cast
    // raises ClassCastException if rootView is not a LinearLayout.
    LinearLayout bgContainer = (LinearLayout) rootView;

    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.recyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DialogSelectorBinding((LinearLayout) rootView, bgContainer, recyclerView);
  }
}
