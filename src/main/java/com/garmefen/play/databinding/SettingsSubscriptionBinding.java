/*
 * Provides typed fields for the settings_subscription layout, a ConstraintLayout root with an
 * image, a card and four text views. inflate creates the tree and passes the root to bind. bind
 * resolves the six children in a fixed order and either returns a binding holding all of them or
 * throws for the first missing id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SettingsSubscriptionBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout, so callers get the layout's own type without a
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final CardView goPlusCard;

  @NonNull
  public final TextView goPlusTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView monthlyPriceTextView;

  @NonNull
  public final TextView upgradeZenoPlusTextView;

  /**
   * Private and reached only from bind, so an instance always carries six non-null child views
   * plus the root.
   */
  private SettingsSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull CardView goPlusCard,
      @NonNull TextView goPlusTextView, @NonNull ImageView imageView,
      @NonNull TextView monthlyPriceTextView, @NonNull TextView upgradeZenoPlusTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.goPlusCard = goPlusCard;
    this.goPlusTextView = goPlusTextView;
    this.imageView = imageView;
    this.monthlyPriceTextView = monthlyPriceTextView;
    this.upgradeZenoPlusTextView = upgradeZenoPlusTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater receives parent for layout params but never attaches the root. Attachment happens
   * in the addView below, only when attachToParent is true, and a null parent then fails there.
   */
  @NonNull
  public static SettingsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If goPlus_textView and imageView are both absent, the block exits after the goPlus_textView
   * check with id still set to it. The message therefore names goPlus_textView, and imageView is
   * never looked up. A root of another class reaches the cast in the return and throws
   * ClassCastException.
   */
  @NonNull
  public static SettingsSubscriptionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.description_textView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.goPlusCard;
      CardView goPlusCard = ViewBindings.findChildViewById(rootView, id);
      if (goPlusCard == null) {
        break missingId;
      }

      id = R.id.goPlus_textView;
      TextView goPlusTextView = ViewBindings.findChildViewById(rootView, id);
      if (goPlusTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.monthlyPrice_textView;
      TextView monthlyPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPriceTextView == null) {
        break missingId;
      }

      id = R.id.upgradeZenoPlus_textView;
      TextView upgradeZenoPlusTextView = ViewBindings.findChildViewById(rootView, id);
      if (upgradeZenoPlusTextView == null) {
        break missingId;
      }

      return new SettingsSubscriptionBinding((ConstraintLayout) rootView, descriptionTextView,
          goPlusCard, goPlusTextView, imageView, monthlyPriceTextView, upgradeZenoPlusTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
