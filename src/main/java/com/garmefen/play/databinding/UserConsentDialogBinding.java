/*
 * Wraps the user_consent_dialog layout, whose root is a LinearLayout, in an object exposing its
 * buttons, their labels, a text, an image and a title. The inflate overloads build the tree from
 * R.layout.user_consent_dialog and hand the root to bind. bind resolves the seven ids in order and
 * builds the binding only when all are present; otherwise it throws an exception naming the first
 * absent id. The accept and decline buttons are CardView fields, and their labels are separate
 * TextView fields.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class UserConsentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView acceptButton;

  @NonNull
  public final TextView acceptButtonTxt;

  @NonNull
  public final CardView declineButton;

  @NonNull
  public final TextView declineButtonTxt;

  @NonNull
  public final TextView declineText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView title;

  private UserConsentDialogBinding(@NonNull LinearLayout rootView, @NonNull CardView acceptButton,
      @NonNull TextView acceptButtonTxt, @NonNull CardView declineButton,
      @NonNull TextView declineButtonTxt, @NonNull TextView declineText,
      @NonNull ImageView imageView, @NonNull TextView title) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.acceptButtonTxt = acceptButtonTxt;
    this.declineButton = declineButton;
    this.declineButtonTxt = declineButtonTxt;
    this.declineText = declineText;
    this.imageView = imageView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserConsentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form delegates with a null parent and no attach, so the caller owns
    // placing getRoot() into a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserConsentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is left to the addView call, which
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.user_consent_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserConsentDialogBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      // Lookups run in a fixed order. If accept_button_txt and title are both missing, id is
      // accept_button_txt at the break, and that name alone appears in the exception message.
      id = R.id.accept_button;
      // A view with this id that is not a CardView makes this assignment throw ClassCastException
      // rather than take the missing-id path.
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

      id = R.id.decline_text;
      TextView declineText = ViewBindings.findChildViewById(rootView, id);
      if (declineText == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The LinearLayout cast happens after all seven lookups succeed, so a root of another type
      // shows up as ClassCastException only at this point.
      return new UserConsentDialogBinding((LinearLayout) rootView, acceptButton, acceptButtonTxt,
          declineButton, declineButtonTxt, declineText, imageView, title);
    }
    // The message reads "Missing required view with ID: " followed by the full resource name, for
    // example com.garmefen.play:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
