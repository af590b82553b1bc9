/*
 * Wraps the tag_row layout in an object with one typed field per required view. Either inflate
 * overload builds the tree from R.layout.tag_row and passes the root to bind. bind looks up each
 * child by id and returns a TagRowBinding only when every lookup succeeds; otherwise it throws an
 * exception naming the first id it could not find. Callers that already hold an inflated tree can
 * call bind directly. All fields are final and set once in the private constructor, so a binding
 * keeps pointing at the views it was built from.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class TagRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrowDownload;

  @NonNull
  public final CardView tagCardView;

  @NonNull
  public final LinearLayout tagContent;

  /**
   * This is the root view itself, the same object getRoot returns, so bind takes it from a cast
   * rather than a child lookup.
   */
  @NonNull
  public final FrameLayout tagRow;

  @NonNull
  public final TextView title;

  private TagRowBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowDownload,
      @NonNull CardView tagCardView, @NonNull LinearLayout tagContent,
      @NonNull FrameLayout tagRow, @NonNull TextView title) {
    this.rootView = rootView;
    this.arrowDownload = arrowDownload;
    this.tagCardView = tagCardView;
    this.tagContent = tagContent;
    this.tagRow = tagRow;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is not attached
    // anywhere; the caller must add getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout params; any attach
    // is then a separate addView call, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.tag_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagRowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.arrowDownload;
      ImageView arrowDownload = ViewBindings.findChildViewById(rootView, id);
      if (arrowDownload == null) {
        break missingId;
      }

      id = R.id.tag_cardView;
      CardView tagCardView = ViewBindings.findChildViewById(rootView, id);
      if (tagCardView == null) {
        break missingId;
      }

      id = R.id.tag_content;
      LinearLayout tagContent = ViewBindings.findChildViewById(rootView, id);
      if (tagContent == null) {
        break missingId;
      }

      // The cast runs before title is looked up, so a root that is not a FrameLayout throws
      // ClassCastException even when title is also missing.
      FrameLayout tagRow = (FrameLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TagRowBinding((FrameLayout) rootView, arrowDownload, tagCardView, tagContent,
          tagRow, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
