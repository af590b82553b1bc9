/*
 * Binds the favorite_section_view layout, whose LinearLayout root holds a channels view and a
 * stations view, both custom view types. The inflate methods and bind follow one path: inflate,
 * optionally add to the parent, then look up both children and keep them in final fields. If
 * either child is absent, bind throws an exception naming it.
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
import com.garmefen.play.ui.main.home.FavoriteChannelsView;
import com.garmefen.play.ui.main.home.FavoriteStationsView;

public final class FavoriteSectionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FavoriteChannelsView favoriteChannels;

  @NonNull
  public final FavoriteStationsView favoriteStations;

  private FavoriteSectionViewBinding(@NonNull LinearLayout rootView,
      @NonNull FavoriteChannelsView favoriteChannels,
      @NonNull FavoriteStationsView favoriteStations) {
    this.rootView = rootView;
    this.favoriteChannels = favoriteChannels;
    this.favoriteStations = favoriteStations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteSectionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteSectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorite_section_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteSectionViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.favoriteChannels;
      // The lookup only returns a view of this custom type; a plain view with this ID fails the
      // assignment with a ClassCastException.
      FavoriteChannelsView favoriteChannels = ViewBindings.findChildViewById(rootView, id);
      if (favoriteChannels == null) {
        break missingId;
      }

      id = R.id.favoriteStations;
      // This lookup runs only after favoriteChannels is found, so a layout missing both views
      // reports favoriteChannels.
      FavoriteStationsView favoriteStations = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStations == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FavoriteSectionViewBinding((LinearLayout) rootView, favoriteChannels,
          favoriteStations);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
