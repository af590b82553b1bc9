/*
 * Binds one logo pager item, a FrameLayout root holding a full-size logo and a small logo, to
 * typed fields. inflate creates the tree from R.layout.logo_pager_item and passes its root to
 * bind. bind finds logo and then logoSmall by id and throws naming the first one it cannot find. A
 * binding is returned only when both views exist.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class LogoPagerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView logoSmall;

  private LogoPagerItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView logo,
      @NonNull ImageView logoSmall) {
    this.rootView = rootView;
    this.logo = logo;
    this.logoSmall = logoSmall;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned unattached so bind receives the item view itself; attaching to parent,
    // when requested, follows, and needs a non-null parent.
    View root = inflater.inflate(R.layout.logo_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoPagerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Reached only if logo was found; a missing small logo then leaves id at R.id.logo_small for
      // the error message.
      id = R.id.logo_small;
      ImageView logoSmall = ViewBindings.findChildViewById(rootView, id);
      if (logoSmall == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout; any other type throws ClassCastException.
      return new LogoPagerItemBinding((FrameLayout) rootView, logo, logoSmall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
