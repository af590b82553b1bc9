/*
 * Binds the library screen layout: a LinearLayout root holding a header, a library grid and a
 * recently updated episodes view. inflate builds the tree from R.layout.library, attaches it to a
 * parent only on request, and passes the root to bind. bind resolves the three children by id in
 * order, header first. It either returns a binding holding all of them or throws naming the first
 * missing id, so it never returns a partial binding.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.main.channels.NewRecentlyUpdatedEpisodesView;
import com.garmefen.play.ui.main.library.NewLibraryGridLayout;
import com.garmefen.play.ui.views.HeaderLayout;

public final class LibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderLayout headerLayout;

  @NonNull
  public final NewLibraryGridLayout libraryGridLayout;

  @NonNull
  public final NewRecentlyUpdatedEpisodesView recentlyUpdatedView;

  private LibraryBinding(@NonNull LinearLayout rootView, @NonNull HeaderLayout headerLayout,
      @NonNull NewLibraryGridLayout libraryGridLayout,
      @NonNull NewRecentlyUpdatedEpisodesView recentlyUpdatedView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.libraryGridLayout = libraryGridLayout;
    this.recentlyUpdatedView = recentlyUpdatedView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root, which bind needs; passing parent
    // still lets the root take layout params from it.
    View root = inflater.inflate(R.layout.library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If headerLayout is found but libraryGridLayout is not, id already holds
      // R.id.libraryGridLayout when the block is left, so the error names the grid.
      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.libraryGridLayout;
      NewLibraryGridLayout libraryGridLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryGridLayout == null) {
        break missingId;
      }

      id = R.id.recentlyUpdatedView;
      NewRecentlyUpdatedEpisodesView recentlyUpdatedView = ViewBindings.findChildViewById(rootView, id);
      if (recentlyUpdatedView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all lookups succeed, so a wrongly typed root
      // shows up only once every child exists.
      return new LibraryBinding((LinearLayout) rootView, headerLayout, libraryGridLayout,
          recentlyUpdatedView);
    }
    // The message carries the resource name, not the raw integer, of the first view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
