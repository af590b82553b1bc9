/*
 * Binds the views of the stations_list layout into typed fields for a caller that already owns a
 * parent ViewGroup. inflate adds the layout's views straight into that parent, then bind looks up
 * the header and the stations container beneath it, so the parent itself becomes the binding's
 * root. bind checks each required id in turn and throws at the first absent one.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class StationsListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final LinearLayout stationsContainer;

  private StationsListBinding(@NonNull View rootView, @NonNull TextView header,
      @NonNull LinearLayout stationsContainer) {
    this.rootView = rootView;
    this.header = header;
    this.stationsContainer = stationsContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StationsListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout's views are added directly to it and it then
    // serves as the root that bind searches.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.stations_list, parent);
    return bind(parent);
  }

  @NonNull
  public static StationsListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup so that after a break it still holds the failed id; with
    // header found but stations_container absent, the message names stations_container.
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.stations_container;
      LinearLayout stationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stationsContainer == null) {
        break missingId;
      }

      return new StationsListBinding(rootView, header, stationsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
