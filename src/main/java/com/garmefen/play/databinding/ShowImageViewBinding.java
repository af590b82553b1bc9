/*
 * Binds the show_image_view layout, a ConstraintLayout root with a logo image, a logoMask view and
 * a premium label, to typed fields. inflate creates the views, and bind looks up the three
 * children, returning a binding only when all of them exist.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class ShowImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  /**
   * Declared as View, so any view class with the logoMask id satisfies bind.
   */
  @NonNull
  public final View logoMask;

  @NonNull
  public final ImageView premiumLabel;

  private ShowImageViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
      @NonNull View logoMask, @NonNull ImageView premiumLabel) {
    this.rootView = rootView;
    this.logo = logo;
    this.logoMask = logoMask;
    this.premiumLabel = premiumLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If a parent is given, it only provides layout params during inflation. The root is added to it
   * by addView only when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ShowImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.show_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is logo, logoMask, premiumLabel. With logo missing, the search stops at once,
   * and the message from getResourceName names logo even if the others are missing too.
   */
  @NonNull
  public static ShowImageViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.logoMask;
      View logoMask = ViewBindings.findChildViewById(rootView, id);
      if (logoMask == null) {
        break missingId;
      }

      id = R.id.premiumLabel;
      ImageView premiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (premiumLabel == null) {
        break missingId;
      }

      return new ShowImageViewBinding((ConstraintLayout) rootView, logo, logoMask, premiumLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
