/*
 * Wraps the video_stream_list_entry layout, a ConstraintLayout root with sixteen required child
 * views: texts, images, nested layouts and a StreamDownloadProgressIndicator. The inflate
 * overloads build the tree from R.layout.video_stream_list_entry and hand the root to bind. bind
 * resolves each id in the order written and returns a binding only when all sixteen are found. The
 * first absent id aborts the search and becomes the exception message. The root is cast to
 * ConstraintLayout only after every lookup succeeds.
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

public final class VideoStreamListEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ConstraintLayout descriptionLayout;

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
  public final ImageView playCircle;

  @NonNull
  public final ImageView playSimple;

  @NonNull
  public final ConstraintLayout section;

  @NonNull
  public final ImageView streamPremiumLabel;

  /**
   * Typed as the custom StreamDownloadProgressIndicator, so the layout must declare this id with
   * exactly that view class, or bind fails with ClassCastException.
   */
  @NonNull
  public final StreamDownloadProgressIndicator streamProgressDownloadIndicator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout subtitleSection;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView videoThumbnail;

  private VideoStreamListEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull ConstraintLayout descriptionLayout,
      @NonNull TextView duration, @NonNull ImageView expandBtn,
      @NonNull LinearLayout itemDescriptionLayout, @NonNull ImageView menu,
      @NonNull RelativeLayout menuHolder, @NonNull ImageView playCircle,
      @NonNull ImageView playSimple, @NonNull ConstraintLayout section,
      @NonNull ImageView streamPremiumLabel,
      @NonNull StreamDownloadProgressIndicator streamProgressDownloadIndicator,
      @NonNull TextView subtitle, @NonNull LinearLayout subtitleSection, @NonNull TextView title,
      @NonNull ImageView videoThumbnail) {
    this.rootView = rootView;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.duration = duration;
    this.expandBtn = expandBtn;
    this.itemDescriptionLayout = itemDescriptionLayout;
    this.menu = menu;
    this.menuHolder = menuHolder;
    this.playCircle = playCircle;
    this.playSimple = playSimple;
    this.section = section;
    this.streamPremiumLabel = streamPremiumLabel;
    this.streamProgressDownloadIndicator = streamProgressDownloadIndicator;
    this.subtitle = subtitle;
    this.subtitleSection = subtitleSection;
    this.title = title;
    this.videoThumbnail = videoThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoStreamListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller is responsible for adding getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoStreamListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing attachToRoot false lets the parent's layout params apply
    // without attaching; the addView below does the attach only on request and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.video_stream_list_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoStreamListEntryBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      // Lookups run top to bottom and stop at the first absent view. If description and title are
      // both missing, the message names description.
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

      // menu is checked before menu_holder. A layout that lacks the menu_holder container but
      // keeps menu therefore reports menu_holder, while one that lacks both reports menu.
      id = R.id.menu_holder;
      RelativeLayout menuHolder = ViewBindings.findChildViewById(rootView, id);
      if (menuHolder == null) {
        break missingId;
      }

      id = R.id.playCircle;
      ImageView playCircle = ViewBindings.findChildViewById(rootView, id);
      if (playCircle == null) {
        break missingId;
      }

      id = R.id.playSimple;
      ImageView playSimple = ViewBindings.findChildViewById(rootView, id);
      if (playSimple == null) {
        break missingId;
      }

      id = R.id.section;
      ConstraintLayout section = ViewBindings.findChildViewById(rootView, id);
      if (section == null) {
        break missingId;
      }

      id = R.id.streamPremiumLabel;
      ImageView streamPremiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamPremiumLabel == null) {
        break missingId;
      }

      id = R.id.streamProgressDownloadIndicator;
      // Because findChildViewById is generic, a view with this id but another class throws
      // ClassCastException at this assignment instead of returning null.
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

      id = R.id.video_thumbnail;
      ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      // The root cast is the last step. A wrongly typed root passes all sixteen lookups first and
      // then fails here with ClassCastException.
      return new VideoStreamListEntryBinding((ConstraintLayout) rootView, description,
          descriptionLayout, duration, expandBtn, itemDescriptionLayout, menu, menuHolder,
          playCircle, playSimple, section, streamPremiumLabel, streamProgressDownloadIndicator,
          subtitle, subtitleSection, title, videoThumbnail);
    }
    // getResourceName gives the full package:type/entry name, for example
    // com.garmefen.play:id/video_thumbnail, and throws Resources.NotFoundException if the id is
    // unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
