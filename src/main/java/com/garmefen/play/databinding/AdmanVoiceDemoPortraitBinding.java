/*
 * Gives typed access to the eight views of the adman_voice_demo_portrait layout: a RelativeLayout,
 * three buttons, two text views, an inner LinearLayout and a ProgressBar, held in final fields
 * next to the LinearLayout root. inflate builds the tree and passes it to bind. bind looks up each
 * id in turn and either constructs the object with all eight views or throws, naming the first id
 * it could not find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AdmanVoiceDemoPortraitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout admanBanner;

  @NonNull
  public final Button admanClose;

  @NonNull
  public final TextView admanLeft;

  @NonNull
  public final TextView admanMicActive;

  /**
   * A LinearLayout child, separate from the root LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout admanResponseContainer;

  @NonNull
  public final Button admanResponseNegative;

  @NonNull
  public final Button admanResponsePositive;

  @NonNull
  public final ProgressBar admanVoiceProgress;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private AdmanVoiceDemoPortraitBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout admanBanner, @NonNull Button admanClose, @NonNull TextView admanLeft,
      @NonNull TextView admanMicActive, @NonNull LinearLayout admanResponseContainer,
      @NonNull Button admanResponseNegative, @NonNull Button admanResponsePositive,
      @NonNull ProgressBar admanVoiceProgress) {
    this.rootView = rootView;
    this.admanBanner = admanBanner;
    this.admanClose = admanClose;
    this.admanLeft = admanLeft;
    this.admanMicActive = admanMicActive;
    this.admanResponseContainer = admanResponseContainer;
    this.admanResponseNegative = admanResponseNegative;
    this.admanResponsePositive = admanResponsePositive;
    this.admanVoiceProgress = admanVoiceProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes have no container to build layout params from,
   * and nothing is attached.
   */
  @NonNull
  public static AdmanVoiceDemoPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdmanVoiceDemoPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns this layout's root rather than parent. Attaching
    // happens only in the branch below.
    View root = inflater.inflate(R.layout.adman_voice_demo_portrait, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdmanVoiceDemoPortraitBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if adman_close and adman_voice_progress were both missing, the block exits at
    // adman_close, the earlier check, so the message names only adman_close.
    missingId: {
      id = R.id.adman_banner;
      RelativeLayout admanBanner = ViewBindings.findChildViewById(rootView, id);
      if (admanBanner == null) {
        break missingId;
      }

      id = R.id.adman_close;
      Button admanClose = ViewBindings.findChildViewById(rootView, id);
      if (admanClose == null) {
        break missingId;
      }

      id = R.id.adman_left;
      TextView admanLeft = ViewBindings.findChildViewById(rootView, id);
      if (admanLeft == null) {
        break missingId;
      }

      id = R.id.adman_mic_active;
      TextView admanMicActive = ViewBindings.findChildViewById(rootView, id);
      if (admanMicActive == null) {
        break missingId;
      }

      id = R.id.adman_response_container;
      LinearLayout admanResponseContainer = ViewBindings.findChildViewById(rootView, id);
      if (admanResponseContainer == null) {
        break missingId;
      }

      id = R.id.adman_response_negative;
      Button admanResponseNegative = ViewBindings.findChildViewById(rootView, id);
      if (admanResponseNegative == null) {
        break missingId;
      }

      id = R.id.adman_response_positive;
      Button admanResponsePositive = ViewBindings.findChildViewById(rootView, id);
      if (admanResponsePositive == null) {
        break missingId;
      }

      id = R.id.adman_voice_progress;
      ProgressBar admanVoiceProgress = ViewBindings.findChildViewById(rootView, id);
      if (admanVoiceProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a LinearLayout.
      return new AdmanVoiceDemoPortraitBinding((LinearLayout) rootView, admanBanner, admanClose,
          admanLeft, admanMicActive, admanResponseContainer, admanResponseNegative,
          admanResponsePositive, admanVoiceProgress);
    }
    // The numeric id is turned into its resource name so that the exception text identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
