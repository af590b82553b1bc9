/*
 * Binds the single header TextView of the recommended_channels_list layout. inflate adds the
 * layout's contents straight into a caller-supplied parent, and that parent then serves as the
 * binding's root.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class RecommendedChannelsListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView header;

  private RecommendedChannelsListBinding(@NonNull View rootView, @NonNull TextView header) {
    this.rootView = rootView;
    this.header = header;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendedChannelsListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a named exception, since the inflate call below attaches to parent and bind
    // searches beneath it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.recommended_channels_list, parent);
    // bind runs on parent, so header is searched among all of parent's descendants, including
    // views parent already held before this call.
    return bind(parent);
  }

  @NonNull
  public static RecommendedChannelsListBinding bind(@NonNull View rootView) {
    // Breaks out to report the ID when the required child is missing.
    int id;
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new RecommendedChannelsListBinding(rootView, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
