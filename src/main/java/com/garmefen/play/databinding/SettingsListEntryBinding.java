/*
 * Holds typed references to one settings_list_entry row: a RelativeLayout root with an image, name
 * and sub-entry texts, a divider, a right-side container, a browse icon and a switch. inflate
 * builds the row and passes it to bind, which finds all seven children by id. The binding exists
 * only if all of them were found; otherwise bind throws, naming the first missing id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SettingsListEntryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView browseIcon;

  /**
   * Typed as a plain View, so bind accepts any view class under the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout rightContent;

  @NonNull
  public final ImageView settingImage;

  @NonNull
  public final TextView settingName;

  @NonNull
  public final TextView settingSubEntry;

  @NonNull
  public final SwitchCompat switchBtn;

  /**
   * Called only from bind, once every lookup has returned a view; it keeps the references without
   * further checks.
   */
  private SettingsListEntryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView browseIcon, @NonNull View divider, @NonNull LinearLayout rightContent,
      @NonNull ImageView settingImage, @NonNull TextView settingName,
      @NonNull TextView settingSubEntry, @NonNull SwitchCompat switchBtn) {
    this.rootView = rootView;
    this.browseIcon = browseIcon;
    this.divider = divider;
    this.rightContent = rightContent;
    this.settingImage = settingImage;
    this.settingName = settingName;
    this.settingSubEntry = settingSubEntry;
    this.switchBtn = switchBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent with attach set to false gives the row layout params from parent
   * without adding it. addView then runs only when attachToParent is true, which requires a
   * non-null parent.
   */
  @NonNull
  public static SettingsListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_list_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go browse_icon, divider, right_content, settingImage, settingName, settingSubEntry,
   * switch_btn. For a row missing settingName and switch_btn, id is R.id.settingName when the
   * block exits, and that name is reported. The root is cast to RelativeLayout only in the return,
   * after all lookups.
   */
  @NonNull
  public static SettingsListEntryBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.browse_icon;
      ImageView browseIcon = ViewBindings.findChildViewById(rootView, id);
      if (browseIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.right_content;
      LinearLayout rightContent = ViewBindings.findChildViewById(rootView, id);
      if (rightContent == null) {
        break missingId;
      }

      id = R.id.settingImage;
      ImageView settingImage = ViewBindings.findChildViewById(rootView, id);
      if (settingImage == null) {
        break missingId;
      }

      id = R.id.settingName;
      TextView settingName = ViewBindings.findChildViewById(rootView, id);
      if (settingName == null) {
        break missingId;
      }

      id = R.id.settingSubEntry;
      TextView settingSubEntry = ViewBindings.findChildViewById(rootView, id);
      if (settingSubEntry == null) {
        break missingId;
      }

      id = R.id.switch_btn;
      SwitchCompat switchBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      return new SettingsListEntryBinding((RelativeLayout) rootView, browseIcon, divider,
          rightContent, settingImage, settingName, settingSubEntry, switchBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
