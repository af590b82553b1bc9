/*
 * Binds the stream_list_entry layout, a row with a ConstraintLayout root, into seventeen typed
 * child fields covering texts, buttons, nested layouts, a stream icon and a download progress
 * indicator. inflate creates the row without attaching it and adds it to a parent only on request.
 * bind then resolves every child id below the root in a fixed order. Any absent id aborts binding
 * with a NullPointerException naming the first missing one, so callers get either all seventeen
 * views or an exception.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.channel.StreamDownloadProgressIndicator;
import com.garmefen.play.ui.channel.StreamIcon;

public final class StreamListEntryBinding implements ViewBinding {
  /**
   * The root is held apart from the child fields; bind casts it to ConstraintLayout and never
   * looks it up by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  /**
   * descriptionLayout and section are ConstraintLayouts found below the root; findChildViewById
   * searches only the root's children and their descendants, so neither can be the root itself.
   */
  @NonNull
  public final ConstraintLayout descriptionLayout;

  @NonNull
  public final ImageView downloadBtn;

  @NonNull
  public final ImageView downloadLeftIcon;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView expandBtn;

  @NonNull
  public final LinearLayout itemDescriptionLayout;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final RelativeLayout menuHolder;

  @NonNull
  public final ConstraintLayout section;

  /**
   * Typed as the app's StreamIcon class; the view with id streamIcon must be of that class, or the
   * assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final StreamIcon streamIcon;

  @NonNull
  public final ImageView streamPremiumLabel;

  /**
   * Typed as the app's StreamDownloadProgressIndicator class and bound from
   * R.id.streamProgressDownloadIndicator, which must refer to a view of that class.
   */
  @NonNull
  public final StreamDownloadProgressIndicator streamProgressDownloadIndicator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout subtitleSection;

  @NonNull
  public final TextView title;

  /**
   * Bound from R.id.waiting_for_wifi; like every other field here it is required, so removing that
   * id from the layout makes bind throw.
   */
  @NonNull
  public final TextView waitingForWifi;

  /**
   * Private, so instances come only from bind, which has already checked each argument; the
   * constructor itself does no null checks.
   */
  private StreamListEntryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull ConstraintLayout descriptionLayout, @NonNull ImageView downloadBtn,
      @NonNull ImageView downloadLeftIcon, @NonNull TextView duration,
      @NonNull ImageView expandBtn, @NonNull LinearLayout itemDescriptionLayout,
      @NonNull ImageView menu, @NonNull RelativeLayout menuHolder,
      @NonNull ConstraintLayout section, @NonNull StreamIcon streamIcon,
      @NonNull ImageView streamPremiumLabel,
      @NonNull StreamDownloadProgressIndicator streamProgressDownloadIndicator,
      @NonNull TextView subtitle, @NonNull LinearLayout subtitleSection, @NonNull TextView title,
      @NonNull TextView waitingForWifi) {
    this.rootView = rootView;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.downloadBtn = downloadBtn;
    this.downloadLeftIcon = downloadLeftIcon;
    this.duration = duration;
    this.expandBtn = expandBtn;
    this.itemDescriptionLayout = itemDescriptionLayout;
    this.menu = menu;
    this.menuHolder = menuHolder;
    this.section = section;
    this.streamIcon = streamIcon;
    this.streamPremiumLabel = streamPremiumLabel;
    this.streamProgressDownloadIndicator = streamProgressDownloadIndicator;
    this.subtitle = subtitle;
    this.subtitleSection = subtitleSection;
    this.title = title;
    this.waitingForWifi = waitingForWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout params of the row's root are not generated from a parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching by hand keeps root as the row's own ConstraintLayout, which bind
    // needs for its cast; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.stream_list_entry, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamListEntryBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the error path knows which one failed; if description
    // and description_layout are found but download_btn is missing, the break leaves id at
    // R.id.download_btn and the remaining fourteen lookups are skipped.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_layout;
      ConstraintLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.download_btn;
      ImageView downloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadBtn == null) {
        break missingId;
      }

      id = R.id.downloadLeftIcon;
      ImageView downloadLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadLeftIcon == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.expandBtn;
      ImageView expandBtn = ViewBindings.findChildViewById(rootView, id);
      if (expandBtn == null) {
        break missingId;
      }

      id = R.id.item_description_layout;
      LinearLayout itemDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.menu_holder;
      RelativeLayout menuHolder = ViewBindings.findChildViewById(rootView, id);
      if (menuHolder == null) {
        break missingId;
      }

      id = R.id.section;
      ConstraintLayout section = ViewBindings.findChildViewById(rootView, id);
      if (section == null) {
        break missingId;
      }

      // Like every lookup here, a view found under this id but of another class makes the
      // assignment throw a ClassCastException, not the NullPointerException of the error path.
      id = R.id.streamIcon;
      StreamIcon streamIcon = ViewBindings.findChildViewById(rootView, id);
      if (streamIcon == null) {
        break missingId;
      }

      id = R.id.streamPremiumLabel;
      ImageView streamPremiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamPremiumLabel == null) {
        break missingId;
      }

      id = R.id.streamProgressDownloadIndicator;
      StreamDownloadProgressIndicator streamProgressDownloadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (streamProgressDownloadIndicator == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.subtitleSection;
      LinearLayout subtitleSection = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSection == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.waiting_for_wifi;
      TextView waitingForWifi = ViewBindings.findChildViewById(rootView, id);
      if (waitingForWifi == null) {
        break missingId;
      }

      // Reached only when all seventeen views are non-null; the cast throws a ClassCastException
      // if bind was handed a root that is not a ConstraintLayout.
      return new StreamListEntryBinding((ConstraintLayout) rootView, description, descriptionLayout,
          downloadBtn, downloadLeftIcon, duration, expandBtn, itemDescriptionLayout, menu,
          menuHolder, section, streamIcon, streamPremiumLabel, streamProgressDownloadIndicator,
          subtitle, subtitleSection, title, waitingForWifi);
    }
    // The message carries the full resource name of the first missing id, resolved through the
    // root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
