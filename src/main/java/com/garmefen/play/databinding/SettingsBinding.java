/*
 * Binds the settings layout, a LinearLayout root holding a ComposeView and a HeaderLayout, to
 * typed fields. inflate creates the views and passes the root to bind, which returns a binding
 * only after finding both children.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.HeaderLayout;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final HeaderLayout headerLayout;

  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull ComposeView composeView,
      @NonNull HeaderLayout headerLayout) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.headerLayout = headerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it supplies layout params to the inflated root. Attaching is done by
   * addView only if attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * composeView is checked first, so if both children are missing the NullPointerException names
   * composeView. Reaching the constructor means both lookups returned non-null views.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if bind is handed a view whose class is not a
      // LinearLayout.
      return new SettingsBinding((LinearLayout) rootView, composeView, headerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
