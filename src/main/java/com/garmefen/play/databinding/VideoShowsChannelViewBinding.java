/*
 * Binds the video_shows_channel_view layout when its views are inflated directly into a
 * caller-supplied parent. The binding's root is that parent, not a new view. inflate attaches the
 * layout's children to the parent and then calls bind on the parent. bind requires a header
 * TextView and a streams_container LinearLayout beneath the given view, and throws an exception
 * naming the first absent id. Since no root cast is made, bind accepts a view of any type.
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

public final class VideoShowsChannelViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final LinearLayout streamsContainer;

  private VideoShowsChannelViewBinding(@NonNull View rootView, @NonNull TextView header,
      @NonNull LinearLayout streamsContainer) {
    this.rootView = rootView;
    this.header = header;
    this.streamsContainer = streamsContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoShowsChannelViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at runtime, so this explicit check makes a null
    // parent fail immediately with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent because parent is non-null. The views therefore
    // end up under parent, which is why parent, not the inflate result, is passed to bind.
    inflater.inflate(R.layout.video_shows_channel_view, parent);
    return bind(parent);
  }

  @NonNull
  public static VideoShowsChannelViewBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.streams_container;
      LinearLayout streamsContainer = ViewBindings.findChildViewById(rootView, id);
      if (streamsContainer == null) {
        break missingId;
      }

      // rootView is stored as the plain View it was given, so getRoot returns the caller's parent
      // when the binding came from inflate.
      return new VideoShowsChannelViewBinding(rootView, header, streamsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
