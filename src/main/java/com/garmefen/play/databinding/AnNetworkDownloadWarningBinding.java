/*
 * Binds the three TextViews of the an_network_download_warning layout, cancel, download and title,
 * beneath a LinearLayout root. inflate delegates to bind, which returns the binding only if all
 * three ids are found under the root and otherwise throws with the first missing name.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AnNetworkDownloadWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView download;

  @NonNull
  public final TextView title;

  private AnNetworkDownloadWarningBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel,
      @NonNull TextView download, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.download = download;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnNetworkDownloadWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnNetworkDownloadWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root is returned; attaching is done below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.an_network_download_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnNetworkDownloadWarningBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if download and title were both absent, the block stops at download, so only that
    // name is reported.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.download;
      TextView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      // R.id.title is also used by other layouts, but the search is confined to this rootView, so
      // it finds this layout's own title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new AnNetworkDownloadWarningBinding((LinearLayout) rootView, cancel, download, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
