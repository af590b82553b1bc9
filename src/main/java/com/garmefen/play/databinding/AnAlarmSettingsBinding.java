/*
 * Binds the an_alarm_settings layout, whose LinearLayout root holds a switch, three
 * RelativeLayouts and five text views, to typed final fields. inflate creates the tree and
 * delegates to bind. bind finds each id under the root in a fixed order and builds the object only
 * when all nine are present; otherwise it throws with the first missing id's name.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AnAlarmSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * At run time the view under alarmSwitchBtn must be a SwitchCompat, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat alarmSwitchBtn;

  @NonNull
  public final TextView alarmText;

  /**
   * alarmTime is a RelativeLayout, while alarmTimeText and alarmTimeValue are TextViews; each one
   * is found from the root by its own id, not through alarmTime.
   */
  @NonNull
  public final RelativeLayout alarmTime;

  @NonNull
  public final TextView alarmTimeText;

  @NonNull
  public final TextView alarmTimeValue;

  @NonNull
  public final RelativeLayout enableAlarm;

  @NonNull
  public final RelativeLayout repeatAlarm;

  @NonNull
  public final TextView repeatAlarmText;

  @NonNull
  public final TextView repeatAlarmValue;

  /**
   * Private, so every instance comes from bind with all nine views already checked as non-null.
   */
  private AnAlarmSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat alarmSwitchBtn, @NonNull TextView alarmText,
      @NonNull RelativeLayout alarmTime, @NonNull TextView alarmTimeText,
      @NonNull TextView alarmTimeValue, @NonNull RelativeLayout enableAlarm,
      @NonNull RelativeLayout repeatAlarm, @NonNull TextView repeatAlarmText,
      @NonNull TextView repeatAlarmValue) {
    this.rootView = rootView;
    this.alarmSwitchBtn = alarmSwitchBtn;
    this.alarmText = alarmText;
    this.alarmTime = alarmTime;
    this.alarmTimeText = alarmTimeText;
    this.alarmTimeValue = alarmTimeValue;
    this.enableAlarm = enableAlarm;
    this.repeatAlarm = repeatAlarm;
    this.repeatAlarmText = repeatAlarmText;
    this.repeatAlarmValue = repeatAlarmValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnAlarmSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are built from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnAlarmSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is this layout's root, not parent; attaching is a
    // separate step below, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.an_alarm_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnAlarmSettingsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if repeatAlarm and repeatAlarmValue were both absent, the block exits at
    // repeatAlarm because it is checked first, so only that name is reported.
    missingId: {
      // The ids in this layout are camelCase, so each field name matches its id entry exactly.
      id = R.id.alarmSwitchBtn;
      SwitchCompat alarmSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (alarmSwitchBtn == null) {
        break missingId;
      }

      id = R.id.alarmText;
      TextView alarmText = ViewBindings.findChildViewById(rootView, id);
      if (alarmText == null) {
        break missingId;
      }

      id = R.id.alarmTime;
      RelativeLayout alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.alarmTimeText;
      TextView alarmTimeText = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeText == null) {
        break missingId;
      }

      id = R.id.alarmTimeValue;
      TextView alarmTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeValue == null) {
        break missingId;
      }

      id = R.id.enableAlarm;
      RelativeLayout enableAlarm = ViewBindings.findChildViewById(rootView, id);
      if (enableAlarm == null) {
        break missingId;
      }

      id = R.id.repeatAlarm;
      RelativeLayout repeatAlarm = ViewBindings.findChildViewById(rootView, id);
      if (repeatAlarm == null) {
        break missingId;
      }

      id = R.id.repeatAlarmText;
      TextView repeatAlarmText = ViewBindings.findChildViewById(rootView, id);
      if (repeatAlarmText == null) {
        break missingId;
      }

      id = R.id.repeatAlarmValue;
      TextView repeatAlarmValue = ViewBindings.findChildViewById(rootView, id);
      if (repeatAlarmValue == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new AnAlarmSettingsBinding((LinearLayout) rootView, alarmSwitchBtn, alarmText,
          alarmTime, alarmTimeText, alarmTimeValue, enableAlarm, repeatAlarm, repeatAlarmText,
          repeatAlarmValue);
    }
    // The id is converted to its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
