/*
 * Binds the explore layout, a RelativeLayout root with eleven required children: a banner, a
 * browse-stations view, a carousel, a header image, a search icon, a progress bar, a tab layout
 * for search filters, a search results list, a search view, a status-bar background view and a
 * LinearLayout. inflate always inflates detached, optionally adds the root to a parent, and passes
 * it to bind. bind resolves the children by ID in a fixed order and stops at the first missing one
 * with a NullPointerException whose message carries that ID's resource name. The returned binding
 * only holds the references.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.main.carousel.CarouselView;
import com.garmefen.play.ui.main.explore.ExploreBannerView;
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView;
import com.garmefen.play.ui.views.BrowseStationsView;

public final class ExploreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ExploreBannerView banner;

  @NonNull
  public final BrowseStationsView browseStationsView;

  @NonNull
  public final CarouselView carousel;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabLayout searchFilterTab;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final RecyclerView searchResults;

  @NonNull
  public final MaterialSearchView searchView;

  @NonNull
  public final View statusbarBackground;

  @NonNull
  public final LinearLayout viewsList;

  private ExploreBinding(@NonNull RelativeLayout rootView, @NonNull ExploreBannerView banner,
      @NonNull BrowseStationsView browseStationsView, @NonNull CarouselView carousel,
      @NonNull ImageView headerImage, @NonNull ProgressBar progressBar,
      @NonNull TabLayout searchFilterTab, @NonNull ImageView searchIcon,
      @NonNull RecyclerView searchResults, @NonNull MaterialSearchView searchView,
      @NonNull View statusbarBackground, @NonNull LinearLayout viewsList) {
    this.rootView = rootView;
    this.banner = banner;
    this.browseStationsView = browseStationsView;
    this.carousel = carousel;
    this.headerImage = headerImage;
    this.progressBar = progressBar;
    this.searchFilterTab = searchFilterTab;
    this.searchIcon = searchIcon;
    this.searchResults = searchResults;
    this.searchView = searchView;
    this.statusbarBackground = statusbarBackground;
    this.viewsList = viewsList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExploreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach getRoot() itself, and root-level layout params
    // from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExploreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false; attachToParent drives a separate addView so the method can
    // still return the layout root rather than parent.
    View root = inflater.inflate(R.layout.explore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExploreBinding bind(@NonNull View rootView) {
    int id;
    // Each check tests only for null and not the view's class, so a view with a matching ID but
    // another type fails with ClassCastException at its assignment instead of reaching the
    // missing-view path.
    missingId: {
      id = R.id.banner;
      ExploreBannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.browseStationsView;
      BrowseStationsView browseStationsView = ViewBindings.findChildViewById(rootView, id);
      if (browseStationsView == null) {
        break missingId;
      }

      id = R.id.carousel;
      CarouselView carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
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

      id = R.id.statusbarBackground;
      // statusbarBackground is typed only as View, so a view of any class with this ID satisfies
      // the lookup.
      View statusbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusbarBackground == null) {
        break missingId;
      }

      id = R.id.viewsList;
      LinearLayout viewsList = ViewBindings.findChildViewById(rootView, id);
      if (viewsList == null) {
        break missingId;
      }

      // All eleven children are non-null here; the cast assumes the layout root is a
      // RelativeLayout.
      return new ExploreBinding((RelativeLayout) rootView, banner, browseStationsView, carousel,
          headerImage, progressBar, searchFilterTab, searchIcon, searchResults, searchView,
          statusbarBackground, viewsList);
    }
    // For example, if viewsList is missing, the ten earlier lookups have already succeeded and id
    // holds R.id.viewsList when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
