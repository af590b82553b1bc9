/*
 * Gives typed access to the views of the stations_browse layout. inflate builds the view tree and
 * passes its root to bind. bind finds seven required children by id, narrows the root to
 * CoordinatorLayout and builds the binding. The first child that cannot be found stops the
 * lookups, and bind throws a NullPointerException naming that id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView;

public final class StationsBrowseBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView searchIcon;

  /**
   * searchResults and stationsList are both RecyclerViews under different ids. Each is looked up
   * on its own, and swapping the ids in the layout would bind them the wrong way round without any
   * error.
   */
  @NonNull
  public final RecyclerView searchResults;

  /**
   * Declared as the app's MaterialSearchView. The view found at R.id.searchView must be that
   * class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialSearchView searchView;

  @NonNull
  public final RecyclerView stationsList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind. The two RecyclerView parameters are adjacent and
   * share a type, so their order must match the call in bind.
   */
  private StationsBrowseBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView searchIcon, @NonNull RecyclerView searchResults,
      @NonNull MaterialSearchView searchView, @NonNull RecyclerView stationsList,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.searchIcon = searchIcon;
    this.searchResults = searchResults;
    this.searchView = searchView;
    this.stationsList = stationsList;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationsBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationsBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned root is the layout's own CoordinatorLayout, not the
    // parent.
    View root = inflater.inflate(R.layout.stations_browse, parent, false);
    // Attaching happens here instead. A true flag with a null parent throws NullPointerException
    // at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationsBrowseBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and is reported below.
    int id;
    // Lookups run in declaration order, from appBar to toolbarTitle, and stop at the first one
    // that returns null.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.searchResults;
      RecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.searchView;
      MaterialSearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.stationsList;
      RecyclerView stationsList = ViewBindings.findChildViewById(rootView, id);
      if (stationsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast throws ClassCastException if the
      // bound root is not a CoordinatorLayout.
      return new StationsBrowseBinding((CoordinatorLayout) rootView, appBar, searchIcon,
          searchResults, searchView, stationsList, toolbar, toolbarTitle);
    }
    // id names the failed lookup. For example, if appBar, searchIcon and searchResults are found
    // but searchView is not, id is R.id.searchView when the error is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
