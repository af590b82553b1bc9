/*
 * Inflates a layout resource and binds ten child views (text views, cards and an image) plus the
 * root LinearLayout into public final fields. Both inflate overloads end in bind, which looks the
 * views up in a fixed order, stops at the first one missing and reports it by resource name. Each
 * inflate or bind call builds a new, independent instance that holds only these references.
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

public final class SmsAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agreement;

  @NonNull
  public final CardView continueCard;

  @NonNull
  public final TextView continueTextView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView infoCard;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final CardView skipCard;

  @NonNull
  public final TextView skipTextView;

  /**
   * Holds the same object as rootView, because bind assigns the root itself here, so this field
   * and getRoot() are interchangeable.
   */
  @NonNull
  public final LinearLayout smsLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private SmsAuthBinding(@NonNull LinearLayout rootView, @NonNull TextView agreement,
      @NonNull CardView continueCard, @NonNull TextView continueTextView,
      @NonNull ImageView image, @NonNull CardView infoCard, @NonNull TextView infoTextView,
      @NonNull CardView skipCard, @NonNull TextView skipTextView,
      @NonNull LinearLayout smsLayout, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.agreement = agreement;
    this.continueCard = continueCard;
    this.continueTextView = continueTextView;
    this.image = image;
    this.infoCard = infoCard;
    this.infoTextView = infoTextView;
    this.skipCard = skipCard;
    this.skipTextView = skipTextView;
    this.smsLayout = smsLayout;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is not attached and receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmsAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument makes inflate return the new root rather than the parent; attaching is
    // done by hand below, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sms_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsAuthBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      // The lookups run in field order, so if for example both info_card and title are absent,
      // only info_card is named in the exception.
      id = R.id.agreement;
      TextView agreement = ViewBindings.findChildViewById(rootView, id);
      if (agreement == null) {
        break missingId;
      }

      id = R.id.continue_card;
      CardView continueCard = ViewBindings.findChildViewById(rootView, id);
      if (continueCard == null) {
        break missingId;
      }

      id = R.id.continue_textView;
      TextView continueTextView = ViewBindings.findChildViewById(rootView, id);
      if (continueTextView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_card;
      CardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.info_textView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.skip_card;
      CardView skipCard = ViewBindings.findChildViewById(rootView, id);
      if (skipCard == null) {
        break missingId;
      }

      id = R.id.skip_textView;
      TextView skipTextView = ViewBindings.findChildViewById(rootView, id);
      if (skipTextView == null) {
        break missingId;
      }

      // Not looked up by id: the root is used directly, so this can never be the reported missing
      // view, but the cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout smsLayout = (LinearLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Several parameters share a type (five TextViews, three CardViews), so arguments passed in
      // a different order would still compile yet bind the wrong views to fields.
      return new SmsAuthBinding((LinearLayout) rootView, agreement, continueCard, continueTextView,
          image, infoCard, infoTextView, skipCard, skipTextView, smsLayout, subtitle, title);
    }
    // getResourceName maps the int id held at the break to its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
