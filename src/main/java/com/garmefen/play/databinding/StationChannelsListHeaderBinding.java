/*
 * Gives typed access to the station_channels_list_header layout, whose root is itself a TextView,
 * so no child lookup is needed. inflate builds the view and bind wraps it; header and the root are
 * the same object.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garmefen.play.R;

public final class StationChannelsListHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView header;

  private StationChannelsListHeaderBinding(@NonNull TextView rootView, @NonNull TextView header) {
    this.rootView = rootView;
    this.header = header;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static StationChannelsListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationChannelsListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.station_channels_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationChannelsListHeaderBinding bind(@NonNull View rootView) {
    // Checked explicitly because casting null succeeds in Java and would otherwise yield a binding
    // whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // header aliases the root, so setting text through either reference changes the same view. A
    // non-TextView root throws ClassCastException here.
    TextView header = (TextView) rootView;

    return new StationChannelsListHeaderBinding((TextView) rootView, header);
  }
}
