/*
 * Binds new_stream_row_item_view by inflating it into a caller-supplied parent, which then serves
 * as the binding's root. inflate adds the layout's views to parent. bind then looks up all eight
 * required children by id, including two project-specific indicator views, and hands them to the
 * private constructor. Callers reach the row's text views, images and both indicator views through
 * the fields without further lookups. If any child is absent, bind throws a NullPointerException
 * naming the first missing id in lookup order.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.garmefen.play.R;
import com.garmefen.play.ui.channel.NewStreamDownloadProgressIndicator;
import com.garmefen.play.ui.views.ProgressIndicatorView;

public final class NewStreamRowItemViewBinding implements ViewBinding {
  /**
   * The view passed to bind. The row's own views sit below it and are reachable only through the
   * fields.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final NewStreamDownloadProgressIndicator downloadProgressIndicatorView;

  @NonNull
  public final ProgressIndicatorView durationProgressIndicatorView;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView savedImageView;

  private NewStreamRowItemViewBinding(@NonNull View rootView, @NonNull LinearLayout bottomLayout,
      @NonNull TextView dateTextView, @NonNull TextView descriptionTextView,
      @NonNull NewStreamDownloadProgressIndicator downloadProgressIndicatorView,
      @NonNull ProgressIndicatorView durationProgressIndicatorView,
      @NonNull ShapeableImageView imageView, @NonNull TextView nameTextView,
      @NonNull ImageView savedImageView) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.dateTextView = dateTextView;
    this.descriptionTextView = descriptionTextView;
    this.downloadProgressIndicatorView = downloadProgressIndicatorView;
    this.durationProgressIndicatorView = durationProgressIndicatorView;
    this.imageView = imageView;
    this.nameTextView = nameTextView;
    this.savedImageView = savedImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewStreamRowItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the @NonNull contract at run time, since without a parent there is nothing to
    // inflate into or bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This attaching form of inflate adds the layout's views to parent immediately. bind then runs
    // on parent, so getRoot returns the caller's ViewGroup.
    inflater.inflate(R.layout.new_stream_row_item_view, parent);
    return bind(parent);
  }

  @NonNull
  public static NewStreamRowItemViewBinding bind(@NonNull View rootView) {
    int id;
    // All eight lookups share this block. A break leaves id at the failing lookup, so the error
    // below can name it.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.download_progressIndicatorView;
      // Assigning the generic result casts it, so a view of another class under this id throws
      // ClassCastException rather than counting as missing.
      NewStreamDownloadProgressIndicator downloadProgressIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressIndicatorView == null) {
        break missingId;
      }

      id = R.id.duration_progressIndicatorView;
      ProgressIndicatorView durationProgressIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (durationProgressIndicatorView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.saved_imageView;
      ImageView savedImageView = ViewBindings.findChildViewById(rootView, id);
      if (savedImageView == null) {
        break missingId;
      }

      // rootView is passed as a plain View without a cast, so bind accepts any root type that has
      // these children.
      return new NewStreamRowItemViewBinding(rootView, bottomLayout, dateTextView,
          descriptionTextView, downloadProgressIndicatorView, durationProgressIndicatorView,
          imageView, nameTextView, savedImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
