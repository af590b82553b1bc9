/*
 * Holds the required views of the browse_with_header layout under a RelativeLayout root. The
 * inflate overloads inflate the layout and pass its root to bind. bind resolves fourteen views by
 * id in a fixed order and throws with the resource name of the first one missing. Only when all
 * are found is the root cast and the private constructor run, so a built instance has every field
 * non-null.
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
import com.google.android.material.tabs.TabLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView;

/**
 * The root is kept only in the private rootView field and is reached through getRoot; no public
 * field repeats it.
 */
public final class BrowseWithHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView headerImage;

  /**
   * progressBar and progressBarSection are separate ids, each required, so bind fails if either is
   * absent from the layout.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarSection;

  @NonNull
  public final TabLayout searchFilterTab;

  @NonNull
  public final ImageView searchIcon;

  /**
   * searchIcon and searchIcon2, like searchView and searchView2, are two distinct ids that bind
   * checks one after the other; they are separate views, not aliases of one view.
   */
  @NonNull
  public final ImageView searchIcon2;

  /**
   * searchResults and stationsList are bound as bare RecyclerViews; nothing here sets an adapter
   * or layout manager on them.
   */
  @NonNull
  public final RecyclerView searchResults;

  @NonNull
  public final MaterialSearchView searchView;

  @NonNull
  public final MaterialSearchView searchView2;

  @NonNull
  public final RecyclerView stationsList;

  @NonNull
  public final View statusbarBackground;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, and bind is its only caller; bind passes the views positionally in field order, so
   * adding or reordering a view must be mirrored in bind's return statement.
   */
  private BrowseWithHeaderBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView headerImage, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressBarSection, @NonNull TabLayout searchFilterTab,
      @NonNull ImageView searchIcon, @NonNull ImageView searchIcon2,
      @NonNull RecyclerView searchResults, @NonNull MaterialSearchView searchView,
      @NonNull MaterialSearchView searchView2, @NonNull RecyclerView stationsList,
      @NonNull View statusbarBackground, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.headerImage = headerImage;
    this.progressBar = progressBar;
    this.progressBarSection = progressBarSection;
    this.searchFilterTab = searchFilterTab;
    this.searchIcon = searchIcon;
    this.searchIcon2 = searchIcon2;
    this.searchResults = searchResults;
    this.searchView = searchView;
    this.searchView2 = searchView2;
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

  /**
   * With a null parent the inflater does not turn the root's layout_ attributes into layout
   * parameters; whoever adds the root later supplies its own.
   */
  @NonNull
  public static BrowseWithHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater call never attaches; attaching happens by hand afterwards and only when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static BrowseWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.browse_with_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseWithHeaderBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so that the throw after the labeled block can name the
    // missing view.
    int id;
    // Any failed check breaks straight to the throw. The order below decides which id is reported
    // when several are absent: with both headerImage and toolbar gone, the message names
    // headerImage.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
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

      id = R.id.searchFilterTab;
      TabLayout searchFilterTab = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterTab == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.searchIcon2;
      ImageView searchIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon2 == null) {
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

      id = R.id.searchView2;
      MaterialSearchView searchView2 = ViewBindings.findChildViewById(rootView, id);
      if (searchView2 == null) {
        break missingId;
      }

      id = R.id.stationsList;
      RecyclerView stationsList = ViewBindings.findChildViewById(rootView, id);
      if (stationsList == null) {
        break missingId;
      }

      id = R.id.statusbarBackground;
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

      // The cast comes last, after all fourteen lookups, so a root that is not a RelativeLayout
      // surfaces as ClassCastException only once every child has been found.
      return new BrowseWithHeaderBinding((RelativeLayout) rootView, appBar, headerImage, progressBar,
          progressBarSection, searchFilterTab, searchIcon, searchIcon2, searchResults, searchView,
          searchView2, stationsList, statusbarBackground, toolbar, toolbarTitle);
    }
    // Runs only on the failure path; it turns the numeric id back into its package:type/entry
    // resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
