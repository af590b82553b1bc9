/*
 * Binds new_recyclerview_fragment, whose LinearLayout root contains a header, a single-choice
 * strip, a RecyclerView and a progress section. inflate produces the tree, and bind resolves the
 * five required children by id in a fixed order. It hands them to the private constructor together
 * with the root cast to LinearLayout. Callers then use the public final fields directly. If the
 * layout lacks any of the ids, bind throws a NullPointerException naming the first missing one.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.HeaderLayout;
import com.garmefen.play.ui.views.NewHorizontalSingleChoiceItems;

public final class NewRecyclerviewFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderLayout headerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarSection;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NewHorizontalSingleChoiceItems singleChoiceItems;

  private NewRecyclerviewFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderLayout headerLayout, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressBarSection, @NonNull RecyclerView recyclerView,
      @NonNull NewHorizontalSingleChoiceItems singleChoiceItems) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.progressBar = progressBar;
    this.progressBarSection = progressBarSection;
    this.recyclerView = recyclerView;
    this.singleChoiceItems = singleChoiceItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewRecyclerviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching, so the root carries no parent
    // LayoutParams until a caller adds it elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewRecyclerviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater build LayoutParams that
    // fit parent. addView below then attaches only when asked, and attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.new_recyclerview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewRecyclerviewFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the shared error path, leaving id pointing at
    // the view that was not found.
    missingId: {
      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarSection;
      FrameLayout progressBarSection = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSection == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.singleChoiceItems;
      NewHorizontalSingleChoiceItems singleChoiceItems = ViewBindings.findChildViewById(rootView, id);
      if (singleChoiceItems == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is given a view that is not a
      // LinearLayout.
      return new NewRecyclerviewFragmentBinding((LinearLayout) rootView, headerLayout, progressBar,
          progressBarSection, recyclerView, singleChoiceItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
