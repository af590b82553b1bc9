/*
 * Inflates a layout resource and wraps its root LinearLayout with one image view and two text
 * views found beneath it, held as final fields. Both inflate overloads end in bind, which looks
 * each view up by id in a fixed order and either returns a fully populated binding or throws at
 * the first view it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SleepTimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sleepTimerImage;

  @NonNull
  public final TextView sleepTimerLabel;

  @NonNull
  public final TextView sleepTimerValue;

  private SleepTimerBinding(@NonNull LinearLayout rootView, @NonNull ImageView sleepTimerImage,
      @NonNull TextView sleepTimerLabel, @NonNull TextView sleepTimerValue) {
    this.rootView = rootView;
    this.sleepTimerImage = sleepTimerImage;
    this.sleepTimerLabel = sleepTimerLabel;
    this.sleepTimerValue = sleepTimerValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepTimerBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither attached nor given layout params from a container, because no parent is
    // supplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the new root rather than the parent, which only provides layout
    // params; addView attaches it afterwards, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.sleep_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepTimerBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.sleepTimerImage;
      ImageView sleepTimerImage = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerImage == null) {
        break missingId;
      }

      id = R.id.sleepTimerLabel;
      TextView sleepTimerLabel = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerLabel == null) {
        break missingId;
      }

      // If the image and label were found but this lookup fails, id still holds this value after
      // the break, so the exception names sleepTimerValue.
      id = R.id.sleepTimerValue;
      TextView sleepTimerValue = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerValue == null) {
        break missingId;
      }

      return new SleepTimerBinding((LinearLayout) rootView, sleepTimerImage, sleepTimerLabel,
          sleepTimerValue);
    }
    // getResourceName turns the int id back into its readable resource name for the message; an id
    // unknown to these resources makes it throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
