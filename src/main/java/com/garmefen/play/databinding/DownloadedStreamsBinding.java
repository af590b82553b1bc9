/*
 * Binds the downloaded_streams layout, a LinearLayout root with nine required child views: an app
 * bar with a toolbar and a title, a header, a card area with its own layout and text, a message
 * view and a RecyclerView for the list. Both inflate overloads inflate detached and then call
 * bind. bind resolves each child by ID in declaration order and throws a NullPointerException
 * naming the first ID it cannot find. The resulting object only holds references and changes no
 * view.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.views.HeaderLayout;

public final class DownloadedStreamsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CardView checkoutStationCardView;

  @NonNull
  public final LinearLayout checkoutStationLayout;

  @NonNull
  public final TextView checkoutStationTextView;

  @NonNull
  public final HeaderLayout headerLayout;

  @NonNull
  public final TextView noDownloadsMsg;

  @NonNull
  public final RecyclerView streamsList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind, which has null-checked every argument before
   * calling it.
   */
  private DownloadedStreamsBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CardView checkoutStationCardView, @NonNull LinearLayout checkoutStationLayout,
      @NonNull TextView checkoutStationTextView, @NonNull HeaderLayout headerLayout,
      @NonNull TextView noDownloadsMsg, @NonNull RecyclerView streamsList,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.checkoutStationCardView = checkoutStationCardView;
    this.checkoutStationLayout = checkoutStationLayout;
    this.checkoutStationTextView = checkoutStationTextView;
    this.headerLayout = headerLayout;
    this.noDownloadsMsg = noDownloadsMsg;
    this.streamsList = streamsList;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadedStreamsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false gives a root with no parent, so the root's layout params from the XML
    // are not applied; use the three-argument form when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadedStreamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so this returns the layout root; addView below is the
    // only way it is attached.
    View root = inflater.inflate(R.layout.downloaded_streams, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadedStreamsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup searches every descendant of rootView but not rootView itself, so the order of
    // the IDs below only decides which missing ID gets reported.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.checkoutStationCardView;
      CardView checkoutStationCardView = ViewBindings.findChildViewById(rootView, id);
      if (checkoutStationCardView == null) {
        break missingId;
      }

      id = R.id.checkoutStationLayout;
      LinearLayout checkoutStationLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkoutStationLayout == null) {
        break missingId;
      }

      id = R.id.checkoutStationTextView;
      TextView checkoutStationTextView = ViewBindings.findChildViewById(rootView, id);
      if (checkoutStationTextView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.noDownloadsMsg;
      TextView noDownloadsMsg = ViewBindings.findChildViewById(rootView, id);
      if (noDownloadsMsg == null) {
        break missingId;
      }

      id = R.id.streamsList;
      RecyclerView streamsList = ViewBindings.findChildViewById(rootView, id);
      if (streamsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Every child has been null-checked by this point; the cast to LinearLayout is the one
      // remaining assumption about the layout.
      return new DownloadedStreamsBinding((LinearLayout) rootView, appBar, checkoutStationCardView,
          checkoutStationLayout, checkoutStationTextView, headerLayout, noDownloadsMsg, streamsList,
          toolbar, toolbarTitle);
    }
    // getResourceName turns the numeric ID into its package:type/name form, e.g. ending in
    // "id/streamsList" when the list is missing, and that string is what appears in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
