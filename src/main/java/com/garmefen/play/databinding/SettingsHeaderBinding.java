/*
 * Binds the settings_header layout, a LinearLayout root with a divider and a header text, to typed
 * fields. inflate creates the views, and bind checks both children before building the binding.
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

public final class SettingsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root; bind assigns it from rootView rather than by lookup.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final View dividerHeader;

  @NonNull
  public final TextView header;

  private SettingsHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull View dividerHeader, @NonNull TextView header) {
    this.rootView = rootView;
    this.content = content;
    this.dividerHeader = dividerHeader;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false the view is returned unattached. With true, parent receives it
   * through addView and must be non-null.
   */
  @NonNull
  public static SettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast to LinearLayout runs before either lookup, so a wrong root type fails before any id
   * is checked. dividerHeader is checked before header, so a layout lacking both reports
   * dividerHeader.
   */
  @NonNull
  public static SettingsHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      LinearLayout content = (LinearLayout) rootView;

      id = R.id.dividerHeader;
      View dividerHeader = ViewBindings.findChildViewById(rootView, id);
      if (dividerHeader == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new SettingsHeaderBinding((LinearLayout) rootView, content, dividerHeader, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
