/*
 * Wraps the view tree of the home layout so callers reach its ten named child views through typed
 * public fields instead of repeated lookups. The constructor is private, so an instance comes only
 * from inflate or bind. inflate builds the tree from R.layout.home and hands its root to bind.
 * bind looks up each child by id, stops at the first one it cannot find and throws; otherwise it
 * stores all ten with the root. All fields are final, so a binding keeps pointing at the one tree
 * it was built from.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.main.channels.NewEpisodesView;
import com.garmefen.play.ui.main.home.HomePagerView;
import com.garmefen.play.ui.main.home.TopStationsView;
import com.garmefen.play.ui.views.FavouriteSectionsView;
import com.garmefen.play.ui.views.HeaderLayout;
import com.garmefen.play.ui.views.NewRecommendedSectionsView;
import com.garmefen.play.ui.views.ZenoSwipeToRefresh;

public final class HomeBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts the given view to LinearLayout,
   * so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final View borderView;

  @NonNull
  public final FavouriteSectionsView favoriteView;

  @NonNull
  public final HeaderLayout headerLayout;

  @NonNull
  public final ConstraintLayout homeList;

  @NonNull
  public final HomePagerView homePager;

  @NonNull
  public final NewEpisodesView newEpisodesView;

  @NonNull
  public final NewRecommendedSectionsView recommendedView;

  @NonNull
  public final ZenoSwipeToRefresh swipeToRefresh;

  @NonNull
  public final TopStationsView topStationsView;

  private HomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bannerContainer,
      @NonNull View borderView, @NonNull FavouriteSectionsView favoriteView,
      @NonNull HeaderLayout headerLayout, @NonNull ConstraintLayout homeList,
      @NonNull HomePagerView homePager, @NonNull NewEpisodesView newEpisodesView,
      @NonNull NewRecommendedSectionsView recommendedView,
      @NonNull ZenoSwipeToRefresh swipeToRefresh, @NonNull TopStationsView topStationsView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.borderView = borderView;
    this.favoriteView = favoriteView;
    this.headerLayout = headerLayout;
    this.homeList = homeList;
    this.homePager = homePager;
    this.newEpisodesView = newEpisodesView;
    this.recommendedView = recommendedView;
    this.swipeToRefresh = swipeToRefresh;
    this.topStationsView = topStationsView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a parent and is left unattached for
   * the caller to place.
   */
  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so inflate returns the layout's own
    // root rather than the parent; a non-null parent still supplies the root's layout params, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.home, parent, false);
    // With attachToParent true, a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null and breaks out, id still
    // names that view; if favoriteView is missing, the three earlier lookups succeed and id holds
    // R.id.favoriteView at the throw.
    missingId: {
      id = R.id.bannerContainer;
      LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.borderView;
      View borderView = ViewBindings.findChildViewById(rootView, id);
      if (borderView == null) {
        break missingId;
      }

      id = R.id.favoriteView;
      FavouriteSectionsView favoriteView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.homeList;
      ConstraintLayout homeList = ViewBindings.findChildViewById(rootView, id);
      if (homeList == null) {
        break missingId;
      }

      id = R.id.homePager;
      HomePagerView homePager = ViewBindings.findChildViewById(rootView, id);
      if (homePager == null) {
        break missingId;
      }

      id = R.id.newEpisodesView;
      NewEpisodesView newEpisodesView = ViewBindings.findChildViewById(rootView, id);
      if (newEpisodesView == null) {
        break missingId;
      }

      id = R.id.recommendedView;
      NewRecommendedSectionsView recommendedView = ViewBindings.findChildViewById(rootView, id);
      if (recommendedView == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      ZenoSwipeToRefresh swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.topStationsView;
      TopStationsView topStationsView = ViewBindings.findChildViewById(rootView, id);
      if (topStationsView == null) {
        break missingId;
      }

      // Reached only when all ten lookups found their views.
      return new HomeBinding((LinearLayout) rootView, bannerContainer, borderView, favoriteView,
          headerLayout, homeList, homePager, newEpisodesView, recommendedView, swipeToRefresh,
          topStationsView);
    }
    // getResourceName turns the integer id into its readable name of the form package:id/entry, so
    // the message names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
