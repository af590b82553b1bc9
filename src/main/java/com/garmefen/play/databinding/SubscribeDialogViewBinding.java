/*
 * Binds the subscribe_dialog_view layout, whose root is a RelativeLayout, into sixteen typed
 * fields for its texts, cards, frame layouts, logo and close icon. inflate builds an unattached
 * root and adds it to a parent only on request, and bind then resolves each child id below that
 * root. All sixteen must exist: the first absent id, in the order bind checks them, ends binding
 * with a NullPointerException naming it. A root of another type fails the final cast.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SubscribeDialogViewBinding implements ViewBinding {
  /**
   * The root is held apart from the child fields; bind casts it to RelativeLayout after every
   * lookup has succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView agreeTerms;

  @NonNull
  public final TextView callToListenButton;

  /**
   * Each CardView here (callToListenCard, doItLaterCard, subscribeCard) has its own id, separate
   * from the TextView with the matching name, so a layout that drops a card id breaks binding even
   * if the text view remains.
   */
  @NonNull
  public final CardView callToListenCard;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView doItLater;

  @NonNull
  public final CardView doItLaterCard;

  /**
   * doItLaterLayout and header are both FrameLayouts, each found by its own id below the root.
   */
  @NonNull
  public final FrameLayout doItLaterLayout;

  @NonNull
  public final TextView freeStationLink;

  /**
   * header is a FrameLayout here, while the stations_list binding types its header as a TextView,
   * so the class depends on which layout the id is found in.
   */
  @NonNull
  public final FrameLayout header;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final CardView subscribeCard;

  @NonNull
  public final TextView subscribeNowButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unlimitedStreamingDescription;

  @NonNull
  public final TextView whatIsCtl;

  /**
   * Private; only bind calls it, after every lookup has returned a view.
   */
  private SubscribeDialogViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView agreeTerms, @NonNull TextView callToListenButton,
      @NonNull CardView callToListenCard, @NonNull ImageView close, @NonNull TextView doItLater,
      @NonNull CardView doItLaterCard, @NonNull FrameLayout doItLaterLayout,
      @NonNull TextView freeStationLink, @NonNull FrameLayout header, @NonNull ImageView logo,
      @NonNull CardView subscribeCard, @NonNull TextView subscribeNowButton,
      @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull TextView unlimitedStreamingDescription, @NonNull TextView whatIsCtl) {
    this.rootView = rootView;
    this.agreeTerms = agreeTerms;
    this.callToListenButton = callToListenButton;
    this.callToListenCard = callToListenCard;
    this.close = close;
    this.doItLater = doItLater;
    this.doItLaterCard = doItLaterCard;
    this.doItLaterLayout = doItLaterLayout;
    this.freeStationLink = freeStationLink;
    this.header = header;
    this.logo = logo;
    this.subscribeCard = subscribeCard;
    this.subscribeNowButton = subscribeNowButton;
    this.subtitle = subtitle;
    this.title = title;
    this.unlimitedStreamingDescription = unlimitedStreamingDescription;
    this.whatIsCtl = whatIsCtl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscribeDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must place getRoot() in a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscribeDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the RelativeLayout as the returned root, which bind casts; the
    // parent, when given, only supplies layout params here.
    View root = inflater.inflate(R.layout.subscribe_dialog_view, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscribeDialogViewBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; if every view through free_station_link is found but
    // header is not, the break leaves id at R.id.header and the remaining seven lookups never run.
    missingId: {
      id = R.id.agree_terms;
      TextView agreeTerms = ViewBindings.findChildViewById(rootView, id);
      if (agreeTerms == null) {
        break missingId;
      }

      id = R.id.call_to_listen_button;
      TextView callToListenButton = ViewBindings.findChildViewById(rootView, id);
      if (callToListenButton == null) {
        break missingId;
      }

      id = R.id.call_to_listen_card;
      CardView callToListenCard = ViewBindings.findChildViewById(rootView, id);
      if (callToListenCard == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.do_it_later;
      TextView doItLater = ViewBindings.findChildViewById(rootView, id);
      if (doItLater == null) {
        break missingId;
      }

      id = R.id.do_it_later_card;
      CardView doItLaterCard = ViewBindings.findChildViewById(rootView, id);
      if (doItLaterCard == null) {
        break missingId;
      }

      id = R.id.do_it_later_layout;
      FrameLayout doItLaterLayout = ViewBindings.findChildViewById(rootView, id);
      if (doItLaterLayout == null) {
        break missingId;
      }

      id = R.id.free_station_link;
      TextView freeStationLink = ViewBindings.findChildViewById(rootView, id);
      if (freeStationLink == null) {
        break missingId;
      }

      // R.id.header must resolve to a FrameLayout in this layout; a view of another class under
      // that id makes the assignment throw a ClassCastException.
      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.subscribe_card;
      CardView subscribeCard = ViewBindings.findChildViewById(rootView, id);
      if (subscribeCard == null) {
        break missingId;
      }

      id = R.id.subscribe_now_button;
      TextView subscribeNowButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeNowButton == null) {
        break missingId;
      }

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

      id = R.id.unlimited_streaming_description;
      TextView unlimitedStreamingDescription = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedStreamingDescription == null) {
        break missingId;
      }

      id = R.id.what_is_ctl;
      TextView whatIsCtl = ViewBindings.findChildViewById(rootView, id);
      if (whatIsCtl == null) {
        break missingId;
      }

      // Reached only when all sixteen views are non-null; a root that is not a RelativeLayout
      // throws a ClassCastException here.
      return new SubscribeDialogViewBinding((RelativeLayout) rootView, agreeTerms,
          callToListenButton, callToListenCard, close, doItLater, doItLaterCard, doItLaterLayout,
          freeStationLink, header, logo, subscribeCard, subscribeNowButton, subtitle, title,
          unlimitedStreamingDescription, whatIsCtl);
    }
    // getResourceName resolves the numeric id into its full resource name for the message, and
    // throws if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
