/*
 * Binds the tag_item layout, a ConstraintLayout root holding a border view and a title text, into
 * typed fields. inflate creates an unattached root and adds it to a parent only on request, then
 * bind resolves both children. A missing id raises a NullPointerException naming it, and a root
 * that is not a ConstraintLayout fails the final cast.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class TagItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any view class carrying the border id satisfies the lookup.
   */
  @NonNull
  public final View border;

  @NonNull
  public final TextView titleTextView;

  private TagItemBinding(@NonNull ConstraintLayout rootView, @NonNull View border,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.border = border;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the ConstraintLayout as the returned root, which bind casts; attaching requires
    // a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagItemBinding bind(@NonNull View rootView) {
    int id;
    // If border is found but title_textView is not, id holds R.id.title_textView when the block
    // exits to the error path.
    missingId: {
      id = R.id.border;
      View border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Runs only after both lookups succeed, so a missing child is reported before a wrong root
      // type can fail the cast.
      return new TagItemBinding((ConstraintLayout) rootView, border, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
