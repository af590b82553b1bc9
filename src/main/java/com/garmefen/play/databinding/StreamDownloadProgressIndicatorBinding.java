/*
 * Binds the stream_download_progress_indicator layout into four typed view fields. inflate adds
 * the layout's children into the caller's parent and binds against that parent, so getRoot returns
 * the parent rather than a newly created view. bind looks the four ids up in a fixed order: arrow,
 * progress bar, progress view, then success icon. The first missing one aborts the binding with a
 * NullPointerException that names it, so a partial binding is never returned.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.channel.StreamDownloadIcon;

public final class StreamDownloadProgressIndicatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView downloadProgressArrow;

  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final RelativeLayout downloadProgressView;

  /**
   * Typed as the app's StreamDownloadIcon class, so the view with id downloadSuccess must be of
   * that class or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final StreamDownloadIcon downloadSuccess;

  private StreamDownloadProgressIndicatorBinding(@NonNull View rootView,
      @NonNull ImageView downloadProgressArrow, @NonNull ProgressBar downloadProgressBar,
      @NonNull RelativeLayout downloadProgressView, @NonNull StreamDownloadIcon downloadSuccess) {
    this.rootView = rootView;
    this.downloadProgressArrow = downloadProgressArrow;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadProgressView = downloadProgressView;
    this.downloadSuccess = downloadSuccess;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamDownloadProgressIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, which is why bind is then
    // called on parent instead of on a separate root.
    inflater.inflate(R.layout.stream_download_progress_indicator, parent);
    return bind(parent);
  }

  @NonNull
  public static StreamDownloadProgressIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still set;
    // with the arrow and bar present but downloadProgressView absent, id equals
    // R.id.downloadProgressView when the message is built.
    missingId: {
      id = R.id.downloadProgressArrow;
      ImageView downloadProgressArrow = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressArrow == null) {
        break missingId;
      }

      id = R.id.downloadProgressBar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.downloadProgressView;
      RelativeLayout downloadProgressView = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressView == null) {
        break missingId;
      }

      id = R.id.downloadSuccess;
      StreamDownloadIcon downloadSuccess = ViewBindings.findChildViewById(rootView, id);
      if (downloadSuccess == null) {
        break missingId;
      }

      return new StreamDownloadProgressIndicatorBinding(rootView, downloadProgressArrow,
          downloadProgressBar, downloadProgressView, downloadSuccess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
