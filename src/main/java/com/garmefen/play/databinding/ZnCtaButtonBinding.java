/*
 * Binds the blend, icon and title views of the zn_cta_button layout to typed fields under a
 * FrameLayout root. inflate inflates the layout, adds it to the parent only if asked, and hands
 * the root to bind. bind resolves the three children by ID and throws NullPointerException naming
 * the first one it cannot find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

/**
 * Views of the zn_cta_button layout, the call-to-action button included in
 * rewarded_ad_warning_dialog as subscribe_include.
 */
public final class ZnCtaButtonBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so the layout's root must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView blendCta;

  @NonNull
  public final ImageView iconCta;

  @NonNull
  public final TextView titleCta;

  private ZnCtaButtonBinding(@NonNull FrameLayout rootView, @NonNull ImageView blendCta,
      @NonNull ImageView iconCta, @NonNull TextView titleCta) {
    this.rootView = rootView;
    this.blendCta = blendCta;
    this.iconCta = iconCta;
    this.titleCta = titleCta;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZnCtaButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZnCtaButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; when attachToParent is true the view is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.zn_cta_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZnCtaButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run blend_cta, icon_cta, title_cta; id keeps the last ID tried, so the message after
    // the block names the one that was missing.
    missingId: {
      id = R.id.blend_cta;
      ImageView blendCta = ViewBindings.findChildViewById(rootView, id);
      if (blendCta == null) {
        break missingId;
      }

      id = R.id.icon_cta;
      ImageView iconCta = ViewBindings.findChildViewById(rootView, id);
      if (iconCta == null) {
        break missingId;
      }

      id = R.id.title_cta;
      TextView titleCta = ViewBindings.findChildViewById(rootView, id);
      if (titleCta == null) {
        break missingId;
      }

      return new ZnCtaButtonBinding((FrameLayout) rootView, blendCta, iconCta, titleCta);
    }
    // getResourceName gives the package:type/entry form of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
