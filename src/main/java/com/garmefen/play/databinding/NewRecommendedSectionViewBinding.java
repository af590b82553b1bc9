/*
 * Binds the views of new_recommended_section_view after inflating that layout straight into an
 * existing parent, so the parent itself becomes the binding's root. inflate adds the layout's
 * children to parent and then calls bind on parent. bind looks up the two recommended-content
 * views by id and fails with a NullPointerException naming the first one not found.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.main.home.NewRecommendedChannelsView;
import com.garmefen.play.ui.main.home.NewRecommendedStationsView;

public final class NewRecommendedSectionViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NewRecommendedChannelsView favoriteChannels;

  @NonNull
  public final NewRecommendedStationsView favoriteStations;

  private NewRecommendedSectionViewBinding(@NonNull View rootView,
      @NonNull NewRecommendedChannelsView favoriteChannels,
      @NonNull NewRecommendedStationsView favoriteStations) {
    this.rootView = rootView;
    this.favoriteChannels = favoriteChannels;
    this.favoriteStations = favoriteStations;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewRecommendedSectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the annotated contract at run time, since there is nothing to inflate into or bind
    // without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, and bind then receives parent rather than a new
    // root, so getRoot returns the caller's ViewGroup.
    inflater.inflate(R.layout.new_recommended_section_view, parent);
    return bind(parent);
  }

  @NonNull
  public static NewRecommendedSectionViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.favoriteChannels;
      NewRecommendedChannelsView favoriteChannels = ViewBindings.findChildViewById(rootView, id);
      if (favoriteChannels == null) {
        break missingId;
      }

      id = R.id.favoriteStations;
      NewRecommendedStationsView favoriteStations = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStations == null) {
        break missingId;
      }

      return new NewRecommendedSectionViewBinding(rootView, favoriteChannels, favoriteStations);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
