/*
 * Binds the new_library_grid_layout layout, merged into a caller-supplied parent, to four
 * NewLibraryGridItem views for downloads, history, podcasts and stations. inflate adds the content
 * to the parent and passes the parent to bind, so the parent is the binding's root. bind requires
 * all four items and throws, naming the first one that is not found.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.main.library.NewLibraryGridItem;

public final class NewLibraryGridLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed as the project's NewLibraryGridItem; a view with this ID of another class makes bind
   * fail with ClassCastException, not with the missing-ID message.
   */
  @NonNull
  public final NewLibraryGridItem downloadsGridItem;

  @NonNull
  public final NewLibraryGridItem historyGridItem;

  @NonNull
  public final NewLibraryGridItem podcastsGridItem;

  @NonNull
  public final NewLibraryGridItem stationsGridItem;

  private NewLibraryGridLayoutBinding(@NonNull View rootView,
      @NonNull NewLibraryGridItem downloadsGridItem, @NonNull NewLibraryGridItem historyGridItem,
      @NonNull NewLibraryGridItem podcastsGridItem, @NonNull NewLibraryGridItem stationsGridItem) {
    this.rootView = rootView;
    this.downloadsGridItem = downloadsGridItem;
    this.historyGridItem = historyGridItem;
    this.podcastsGridItem = podcastsGridItem;
    this.stationsGridItem = stationsGridItem;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewLibraryGridLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Merging needs a parent, so a null one is refused before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Adds the grid items to parent; bind then searches from parent, so getRoot returns parent.
    inflater.inflate(R.layout.new_library_grid_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static NewLibraryGridLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run downloads, history, podcasts, stations; if both history_gridItem and
    // stations_gridItem are absent, the exception names history_gridItem because the search stops
    // at the first failure.
    missingId: {
      id = R.id.downloads_gridItem;
      NewLibraryGridItem downloadsGridItem = ViewBindings.findChildViewById(rootView, id);
      if (downloadsGridItem == null) {
        break missingId;
      }

      id = R.id.history_gridItem;
      NewLibraryGridItem historyGridItem = ViewBindings.findChildViewById(rootView, id);
      if (historyGridItem == null) {
        break missingId;
      }

      id = R.id.podcasts_gridItem;
      NewLibraryGridItem podcastsGridItem = ViewBindings.findChildViewById(rootView, id);
      if (podcastsGridItem == null) {
        break missingId;
      }

      id = R.id.stations_gridItem;
      NewLibraryGridItem stationsGridItem = ViewBindings.findChildViewById(rootView, id);
      if (stationsGridItem == null) {
        break missingId;
      }

      // Reached only after all four lookups returned non-null views.
      return new NewLibraryGridLayoutBinding(rootView, downloadsGridItem, historyGridItem,
          podcastsGridItem, stationsGridItem);
    }
    // id holds the ID whose lookup failed, which getResourceName turns into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
