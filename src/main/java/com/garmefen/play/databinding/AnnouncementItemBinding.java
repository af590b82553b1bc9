/*
 * Binds the views of the announcement_item layout to typed fields, so callers can reach them
 * without repeated lookups. Both inflate overloads build the layout and pass its root to bind.
 * bind looks up four required text views by id and stops at the first one it cannot find. It then
 * casts the root to CardView, and the finished object holds the references and returns that card
 * from getRoot.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AnnouncementItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView announcementDateTextView;

  @NonNull
  public final TextView announcementDescriptionTextView;

  @NonNull
  public final TextView announcementTextView;

  @NonNull
  public final TextView announcementTitleTextView;

  /**
   * Holds the same CardView object as rootView, because bind takes it from a cast of the root and
   * not from an id lookup.
   */
  @NonNull
  public final CardView announcementsCardView;

  private AnnouncementItemBinding(@NonNull CardView rootView,
      @NonNull TextView announcementDateTextView,
      @NonNull TextView announcementDescriptionTextView,
      @NonNull TextView announcementTextView, @NonNull TextView announcementTitleTextView,
      @NonNull CardView announcementsCardView) {
    this.rootView = rootView;
    this.announcementDateTextView = announcementDateTextView;
    this.announcementDescriptionTextView = announcementDescriptionTextView;
    this.announcementTextView = announcementTextView;
    this.announcementTitleTextView = announcementTitleTextView;
    this.announcementsCardView = announcementsCardView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnouncementItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnnouncementItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so a given parent still supplies layout params but does
    // not receive the view yet. The view is added only when attachToParent is true, and then a
    // null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.announcement_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnnouncementItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. When a lookup returns null and breaks out of this block, id
    // still names the view that was missing. Lookups run in order and stop at the first absent
    // one, so later gaps go unreported.
    missingId: {
      id = R.id.announcementDate_textView;
      TextView announcementDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (announcementDateTextView == null) {
        break missingId;
      }

      id = R.id.announcementDescription_textView;
      TextView announcementDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (announcementDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.announcement_textView;
      TextView announcementTextView = ViewBindings.findChildViewById(rootView, id);
      if (announcementTextView == null) {
        break missingId;
      }

      id = R.id.announcementTitle_textView;
      TextView announcementTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (announcementTitleTextView == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here, and only after all four text
      // views were found.
      CardView announcementsCardView = (CardView) rootView;

      return new AnnouncementItemBinding((CardView) rootView, announcementDateTextView,
          announcementDescriptionTextView, announcementTextView, announcementTitleTextView,
          announcementsCardView);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message. An id
    // with no resource name throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
