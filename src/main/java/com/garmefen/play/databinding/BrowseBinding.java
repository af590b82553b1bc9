/*
 * Binds the browse layout to typed fields. Its RelativeLayout root holds an app bar with a toolbar
 * and title, a search icon, a MaterialSearchView, a progress section, a status bar background view
 * and a RecyclerView list. inflate produces the tree, and bind resolves nine children by id in the
 * order they are declared before building the holder of final fields. The first child that is not
 * found ends bind with an exception that names it.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView;

public final class BrowseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarSection;

  @NonNull
  public final ImageView searchIcon;

  /**
   * Typed as the app's own MaterialSearchView. The generic result of findChildViewById is cast to
   * it, so a view of another class with this id makes bind fail with ClassCastException.
   */
  @NonNull
  public final MaterialSearchView searchView;

  @NonNull
  public final RecyclerView stationsList;

  /**
   * Declared as a plain View, so any view type with this id is accepted.
   */
  @NonNull
  public final View statusbarBackground;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private BrowseBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout progressBarSection,
      @NonNull ImageView searchIcon, @NonNull MaterialSearchView searchView,
      @NonNull RecyclerView stationsList, @NonNull View statusbarBackground,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.progressBar = progressBar;
    this.progressBarSection = progressBarSection;
    this.searchIcon = searchIcon;
    this.searchView = searchView;
    this.stationsList = stationsList;
    this.statusbarBackground = statusbarBackground;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout_ attributes on the root of the XML are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The third argument is fixed at false, and attaching happens only through the addView below.
    // That call throws a NullPointerException when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out with id left at the failed lookup lets the code below name that view. Only the
    // first missing view is reported.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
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

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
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

      id = R.id.statusbarBackground;
      // findChildViewById searches below the root, so a root that itself carries one of these ids
      // does not satisfy the lookup.
      View statusbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusbarBackground == null) {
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

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException after all
      // nine lookups succeeded.
      return new BrowseBinding((RelativeLayout) rootView, appBar, progressBar, progressBarSection,
          searchIcon, searchView, stationsList, statusbarBackground, toolbar, toolbarTitle);
    }
    // getResourceName gives the package:type/entry form of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
