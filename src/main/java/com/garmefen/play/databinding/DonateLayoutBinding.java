/*
 * Binds the donate_layout layout: a LinearLayout root holding four TextViews. Inflation always
 * goes through bind, which looks the four views up in a fixed order and stops at the first missing
 * one, throwing a NullPointerException whose message holds that view's resource name. On success
 * all four are stored in public final fields, so callers reach them without further lookups.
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

public final class DonateLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView donateCashApp;

  @NonNull
  public final TextView donatePayPal;

  @NonNull
  public final TextView donateStripe;

  @NonNull
  public final TextView donateVenmo;

  private DonateLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView donateCashApp,
      @NonNull TextView donatePayPal, @NonNull TextView donateStripe,
      @NonNull TextView donateVenmo) {
    this.rootView = rootView;
    this.donateCashApp = donateCashApp;
    this.donatePayPal = donatePayPal;
    this.donateStripe = donateStripe;
    this.donateVenmo = donateVenmo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DonateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DonateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned root is the layout's own LinearLayout; attaching
    // happens only when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.donate_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DonateLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If, say, the second view is absent, id still holds its ID when
    // the block is left, and the first view's result is simply dropped.
    missingId: {
      id = R.id.donateCashApp;
      TextView donateCashApp = ViewBindings.findChildViewById(rootView, id);
      if (donateCashApp == null) {
        break missingId;
      }

      id = R.id.donatePayPal;
      TextView donatePayPal = ViewBindings.findChildViewById(rootView, id);
      if (donatePayPal == null) {
        break missingId;
      }

      id = R.id.donateStripe;
      TextView donateStripe = ViewBindings.findChildViewById(rootView, id);
      if (donateStripe == null) {
        break missingId;
      }

      id = R.id.donateVenmo;
      TextView donateVenmo = ViewBindings.findChildViewById(rootView, id);
      if (donateVenmo == null) {
        break missingId;
      }

      // The final cast assumes the layout root is a LinearLayout; any other root type raises
      // ClassCastException here instead of the missing-view error.
      return new DonateLayoutBinding((LinearLayout) rootView, donateCashApp, donatePayPal,
          donateStripe, donateVenmo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
