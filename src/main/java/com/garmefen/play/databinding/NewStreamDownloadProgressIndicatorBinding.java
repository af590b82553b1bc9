/*
 * Binds new_stream_download_progress_indicator by inflating it into a given parent and treating
 * that parent as the root. inflate adds the layout's views to parent. bind then finds the two
 * ImageViews and the ProgressBar beneath it by id, and fails with a NullPointerException naming
 * the first one absent.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NewStreamDownloadProgressIndicatorBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind; after inflate, that is the caller's parent, not a view
   * created here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView deleteImageView;

  @NonNull
  public final ImageView downloadImageView;

  @NonNull
  public final ProgressBar downloadProgressBar;

  private NewStreamDownloadProgressIndicatorBinding(@NonNull View rootView,
      @NonNull ImageView deleteImageView, @NonNull ImageView downloadImageView,
      @NonNull ProgressBar downloadProgressBar) {
    this.rootView = rootView;
    this.deleteImageView = deleteImageView;
    this.downloadImageView = downloadImageView;
    this.downloadProgressBar = downloadProgressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewStreamDownloadProgressIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This explicit check backs the @NonNull annotation, which is not enforced at run time, and
    // fails fast with the parameter name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.new_stream_download_progress_indicator, parent);
    // When given a parent, this form of inflate attaches the views and returns that parent, so
    // binding parent covers the views just added.
    return bind(parent);
  }

  @NonNull
  public static NewStreamDownloadProgressIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.delete_imageView;
      ImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.download_imageView;
      ImageView downloadImageView = ViewBindings.findChildViewById(rootView, id);
      if (downloadImageView == null) {
        break missingId;
      }

      id = R.id.downloadProgressBar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      return new NewStreamDownloadProgressIndicatorBinding(rootView, deleteImageView,
          downloadImageView, downloadProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
