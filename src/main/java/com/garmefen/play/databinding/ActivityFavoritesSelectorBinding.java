/*
 * Holds typed references to the activity_favorites_selector layout: its root, also exposed as
 * bgContainer, and a ComposeView. inflate builds the tree and calls bind, which needs only the one
 * lookup.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class ActivityFavoritesSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bgContainer;

  /**
   * A ComposeView hosts Jetpack Compose content inside this view-based layout.
   */
  @NonNull
  public final ComposeView tagsScrollView;

  private ActivityFavoritesSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bgContainer, @NonNull ComposeView tagsScrollView) {
    this.rootView = rootView;
    this.bgContainer = bgContainer;
    this.tagsScrollView = tagsScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFavoritesSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFavoritesSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false makes inflate return the layout root, while parent, if given, still
    // shapes its layout params. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_favorites_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFavoritesSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // bgContainer is the root itself and needs no lookup, so tagsScrollView is the only view
      // whose absence reaches the throw below.
      ConstraintLayout bgContainer = (ConstraintLayout) rootView;

      id = R.id.tagsScrollView;
      ComposeView tagsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (tagsScrollView == null) {
        break missingId;
      }

      return new ActivityFavoritesSelectorBinding((ConstraintLayout) rootView, bgContainer,
          tagsScrollView);
    }
    // id still holds tagsScrollView's id here, the only one set.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
