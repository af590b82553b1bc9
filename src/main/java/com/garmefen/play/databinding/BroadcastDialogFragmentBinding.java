/*
 * Holds typed references to the eighteen child views of the broadcast_dialog_fragment layout,
 * whose root is a ConstraintLayout. These include two TextInputEditText fields with their
 * TextInputLayout wrappers, a CheckBox, a Chronometer, a Button, several ImageViews, text views,
 * container layouts and two Space views. bind finds all of them by id in a fixed order and refuses
 * to build the binding if any is absent. Both inflate overloads end in bind, so every instance
 * they return has all its fields set.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garmefen.play.R;

public final class BroadcastDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final RelativeLayout broadcastIconLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout connectedLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout inputLayout;

  /**
   * name and subject are the edit fields. nameInputLayout and subjectInputLayout are found by
   * their own ids, so bind does not check that each field sits inside its wrapper.
   */
  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final ImageView ripple;

  /**
   * Both Space views are required like every other child, so removing either from the layout makes
   * bind throw.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final Space space1;

  @NonNull
  public final CheckBox speaker;

  @NonNull
  public final TextView speakerTitle;

  @NonNull
  public final TextInputEditText subject;

  @NonNull
  public final TextInputLayout subjectInputLayout;

  @NonNull
  public final TextView title;

  /**
   * The constructor is private, so instances come only from bind, which passes only views it has
   * already checked for null.
   */
  private BroadcastDialogFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull RelativeLayout broadcastIconLayout, @NonNull Button button,
      @NonNull Chronometer chronometer, @NonNull ImageView close,
      @NonNull LinearLayout connectedLayout, @NonNull TextView description,
      @NonNull LinearLayout inputLayout, @NonNull TextInputEditText name,
      @NonNull TextInputLayout nameInputLayout, @NonNull ImageView ripple, @NonNull Space space,
      @NonNull Space space1, @NonNull CheckBox speaker, @NonNull TextView speakerTitle,
      @NonNull TextInputEditText subject, @NonNull TextInputLayout subjectInputLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bg = bg;
    this.broadcastIconLayout = broadcastIconLayout;
    this.button = button;
    this.chronometer = chronometer;
    this.close = close;
    this.connectedLayout = connectedLayout;
    this.description = description;
    this.inputLayout = inputLayout;
    this.name = name;
    this.nameInputLayout = nameInputLayout;
    this.ripple = ripple;
    this.space = space;
    this.space1 = space1;
    this.speaker = speaker;
    this.speakerTitle = speakerTitle;
    this.subject = subject;
    this.subjectInputLayout = subjectInputLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadcastDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout_ attributes on the root of the XML have no container to
    // produce LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadcastDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, and parent only supplies layout params. addView runs when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.broadcast_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadcastDialogFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Eighteen lookups follow the same pattern: set id, search below the root, break on null.
    // Because id is assigned before each search, the statement after this block reports exactly
    // the first id that was not found, and later ids are not checked.
    missingId: {
      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.broadcast_icon_layout;
      RelativeLayout broadcastIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (broadcastIconLayout == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.connected_layout;
      LinearLayout connectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectedLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.input_layout;
      LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_input_layout;
      TextInputLayout nameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.ripple;
      ImageView ripple = ViewBindings.findChildViewById(rootView, id);
      if (ripple == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.space1;
      Space space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.speaker;
      CheckBox speaker = ViewBindings.findChildViewById(rootView, id);
      if (speaker == null) {
        break missingId;
      }

      id = R.id.speaker_title;
      TextView speakerTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerTitle == null) {
        break missingId;
      }

      id = R.id.subject;
      TextInputEditText subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.subject_input_layout;
      TextInputLayout subjectInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectInputLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all eighteen views were found. The root cast throws ClassCastException
      // if the root of the layout is not a ConstraintLayout.
      return new BroadcastDialogFragmentBinding((ConstraintLayout) rootView, bg,
          broadcastIconLayout, button, chronometer, close, connectedLayout, description,
          inputLayout, name, nameInputLayout, ripple, space, space1, speaker, speakerTitle, subject,
          subjectInputLayout, title);
    }
    // For example, if the layout lacked the speaker check box, id would still hold R.id.speaker
    // here, and the message would end in that resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so callers that catch it cannot tell it apart
    // from other null errors except by the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
