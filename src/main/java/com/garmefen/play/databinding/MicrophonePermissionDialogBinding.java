/*
 * Binds the microphone_permission_dialog layout into one object with a public field per view. The
 * layout is a ConstraintLayout holding accept and decline cards with their labels, an image and
 * three text views. inflate builds the view tree and hands it to bind, which resolves all eight
 * children by id before it builds the holder. A caller that gets an instance can therefore use
 * every field without null checks.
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

public final class MicrophonePermissionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView acceptButton;

  @NonNull
  public final TextView acceptButtonTxt;

  @NonNull
  public final CardView declineButton;

  @NonNull
  public final TextView declineButtonTxt;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private MicrophonePermissionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView acceptButton, @NonNull TextView acceptButtonTxt,
      @NonNull CardView declineButton, @NonNull TextView declineButtonTxt,
      @NonNull ImageView imageView, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull TextView text3) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.acceptButtonTxt = acceptButtonTxt;
    this.declineButton = declineButton;
    this.declineButtonTxt = declineButtonTxt;
    this.imageView = imageView;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MicrophonePermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MicrophonePermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent, when given, still supplies
    // layout params. The manual addView below needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.microphone_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MicrophonePermissionDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Lookups run in field order, and the first one that returns null stops the rest. Because id
    // is overwritten before each lookup, a layout missing both decline_button and text3 reports
    // decline_button.
    missingId: {
      id = R.id.accept_button;
      CardView acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.accept_button_txt;
      TextView acceptButtonTxt = ViewBindings.findChildViewById(rootView, id);
      if (acceptButtonTxt == null) {
        break missingId;
      }

      id = R.id.decline_button;
      CardView declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.decline_button_txt;
      TextView declineButtonTxt = ViewBindings.findChildViewById(rootView, id);
      if (declineButtonTxt == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException when the bound view is not a ConstraintLayout,
      // even if all eight children were found.
      return new MicrophonePermissionDialogBinding((ConstraintLayout) rootView, acceptButton,
          acceptButtonTxt, declineButton, declineButtonTxt, imageView, text1, text2, text3);
    }
    // This line is reached only through a break, so id holds the last lookup attempted.
    // getResourceName turns that int into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
