/*
 * Binds the new_library_grid_item layout by merging it into a caller-supplied parent and exposing
 * a title, a content label and an image. The parent becomes the binding's root. bind looks up the
 * three views in order and creates the binding only when all are present; otherwise it throws,
 * naming the first missing ID.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NewLibraryGridItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleTextView;

  private NewLibraryGridItemBinding(@NonNull View rootView, @NonNull TextView contentTextView,
      @NonNull ImageView imageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.contentTextView = contentTextView;
    this.imageView = imageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewLibraryGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front, since the merged views need a parent to be added to.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflated views go straight into parent, and bind searches from parent, so getRoot
    // returns the caller's parent.
    inflater.inflate(R.layout.new_library_grid_item, parent);
    return bind(parent);
  }

  @NonNull
  public static NewLibraryGridItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order content_textView, imageView, title_textView; the first null stops the
    // search.
    missingId: {
      id = R.id.content_textView;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Built only when all three views were found.
      return new NewLibraryGridItemBinding(rootView, contentTextView, imageView, titleTextView);
    }
    // The resource name of the failing ID is looked up only on this error path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
