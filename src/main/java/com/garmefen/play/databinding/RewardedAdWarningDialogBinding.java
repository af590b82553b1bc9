/*
 * Binds the rewarded_ad_warning_dialog layout, a RelativeLayout holding close and play images, a
 * title and other text labels, a no-thanks button with its description, and a separator. The
 * subscribe_include child is not stored as a raw view: bind hands it to ZnCtaButtonBinding.bind
 * and keeps that nested binding. The included layout's own views are therefore reached through
 * subscribeInclude. Instances come only from inflate or bind; the private constructor receives
 * views that were already checked for null.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class RewardedAdWarningDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView getUnlimitedLiveStreaming;

  @NonNull
  public final Button noThanksButton;

  @NonNull
  public final TextView noThanksDescription;

  @NonNull
  public final LinearLayout noThanksLayout;

  @NonNull
  public final TextView orLabel;

  @NonNull
  public final ImageView play;

  @NonNull
  public final LinearLayout separatorLayout;

  /**
   * Holds a nested binding for the included layout rather than a View; that binding's root is the
   * view found under subscribe_include.
   */
  @NonNull
  public final ZnCtaButtonBinding subscribeInclude;

  @NonNull
  public final TextView title;

  private RewardedAdWarningDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView close,
      @NonNull TextView getUnlimitedLiveStreaming, @NonNull Button noThanksButton,
      @NonNull TextView noThanksDescription, @NonNull LinearLayout noThanksLayout,
      @NonNull TextView orLabel, @NonNull ImageView play, @NonNull LinearLayout separatorLayout,
      @NonNull ZnCtaButtonBinding subscribeInclude, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.getUnlimitedLiveStreaming = getUnlimitedLiveStreaming;
    this.noThanksButton = noThanksButton;
    this.noThanksDescription = noThanksDescription;
    this.noThanksLayout = noThanksLayout;
    this.orLabel = orLabel;
    this.play = play;
    this.separatorLayout = separatorLayout;
    this.subscribeInclude = subscribeInclude;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardedAdWarningDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are not applied and the caller places
    // the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardedAdWarningDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but defers attaching, so bind always receives the
    // dialog's own root.
    View root = inflater.inflate(R.layout.rewarded_ad_warning_dialog, parent, false);
    // When the flag is true, parent must be non-null, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardedAdWarningDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.get_unlimited_live_streaming;
      TextView getUnlimitedLiveStreaming = ViewBindings.findChildViewById(rootView, id);
      if (getUnlimitedLiveStreaming == null) {
        break missingId;
      }

      id = R.id.no_thanks_button;
      Button noThanksButton = ViewBindings.findChildViewById(rootView, id);
      if (noThanksButton == null) {
        break missingId;
      }

      id = R.id.no_thanks_description;
      TextView noThanksDescription = ViewBindings.findChildViewById(rootView, id);
      if (noThanksDescription == null) {
        break missingId;
      }

      id = R.id.no_thanks_layout;
      LinearLayout noThanksLayout = ViewBindings.findChildViewById(rootView, id);
      if (noThanksLayout == null) {
        break missingId;
      }

      id = R.id.or_label;
      TextView orLabel = ViewBindings.findChildViewById(rootView, id);
      if (orLabel == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.separator_layout;
      LinearLayout separatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (separatorLayout == null) {
        break missingId;
      }

      id = R.id.subscribe_include;
      // Looked up as a plain View because only the included layout's root is known here; typing
      // its children is left to ZnCtaButtonBinding.
      View subscribeInclude = ViewBindings.findChildViewById(rootView, id);
      if (subscribeInclude == null) {
        break missingId;
      }
      // This runs before title is checked. An exception thrown while binding the included layout
      // propagates out of this method ahead of any missing-title report, because the labeled block
      // does not catch it.
      ZnCtaButtonBinding binding_subscribeInclude = ZnCtaButtonBinding.bind(subscribeInclude);

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The RelativeLayout cast throws ClassCastException if the root is of another type.
      return new RewardedAdWarningDialogBinding((RelativeLayout) rootView, close,
          getUnlimitedLiveStreaming, noThanksButton, noThanksDescription, noThanksLayout, orLabel,
          play, separatorLayout, binding_subscribeInclude, title);
    }
    // Reports only the first absent ID from this layout's own list, as a full resource name such
    // as one ending in id/no_thanks_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
