/*
 * Gives typed access to the views of the stations_free_list layout, which has no root of its own.
 * Its views are inflated directly into a caller-supplied container. inflate therefore requires a
 * parent, attaches the layout's children to it, and binds the parent. rootView is that container,
 * and the three looked-up views are children added to it. There is no parent-less inflate.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class StationsFreeListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView freeStationsList;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView seeAll;

  private StationsFreeListBinding(@NonNull View rootView,
      @NonNull RecyclerView freeStationsList, @NonNull TextView header, @NonNull TextView seeAll) {
    this.rootView = rootView;
    this.freeStationsList = freeStationsList;
    this.header = header;
    this.seeAll = seeAll;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StationsFreeListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout is inflated into an existing container. Null is
    // rejected with a NullPointerException naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent.
    inflater.inflate(R.layout.stations_free_list, parent);
    // The parent, not a newly inflated view, is bound, so the lookups search the container the
    // views were just added to.
    return bind(parent);
  }

  @NonNull
  public static StationsFreeListBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and is reported below.
    int id;
    missingId: {
      id = R.id.freeStationsList;
      RecyclerView freeStationsList = ViewBindings.findChildViewById(rootView, id);
      if (freeStationsList == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.seeAll;
      TextView seeAll = ViewBindings.findChildViewById(rootView, id);
      if (seeAll == null) {
        break missingId;
      }

      // rootView is stored as given, with no cast, so any View subclass is accepted as the root.
      return new StationsFreeListBinding(rootView, freeStationsList, header, seeAll);
    }
    // id identifies the failed lookup. For example, if freeStationsList is found but header is
    // not, the message carries the resource name of R.id.header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
