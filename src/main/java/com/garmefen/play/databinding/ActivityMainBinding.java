/*
 * Holds typed references to the views of the activity_main layout, whose root is a FrameLayout
 * also exposed as activityView. The views include the bottom navigation, a SlidingUpPanelLayout, a
 * player container, content frames, and a connectivity error bar with its title and dismiss
 * button. inflate builds the tree and calls bind, which looks up every required child in a fixed
 * order and throws, naming the first one it cannot find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.views.FitsSystemWindowsFrameLayout;
import com.garmefen.play.ui.views.StatusBarSizeView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the root; bind obtains it by casting rather than by a lookup.
   */
  @NonNull
  public final FrameLayout activityView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button connectivityDismissButton;

  @NonNull
  public final StatusBarSizeView connectivityErrorLayout;

  @NonNull
  public final TextView connectivityTitleTextView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FitsSystemWindowsFrameLayout mainContent;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  /**
   * Private, so instances come only from bind once every view has been found.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout activityView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull Button connectivityDismissButton,
      @NonNull StatusBarSizeView connectivityErrorLayout,
      @NonNull TextView connectivityTitleTextView, @NonNull FrameLayout content,
      @NonNull FitsSystemWindowsFrameLayout mainContent, @NonNull FrameLayout playerContainer,
      @NonNull SlidingUpPanelLayout slidingLayout) {
    this.rootView = rootView;
    this.activityView = activityView;
    this.bottomNavigation = bottomNavigation;
    this.connectivityDismissButton = connectivityDismissButton;
    this.connectivityErrorLayout = connectivityErrorLayout;
    this.connectivityTitleTextView = connectivityTitleTextView;
    this.content = content;
    this.mainContent = mainContent;
    this.playerContainer = playerContainer;
    this.slidingLayout = slidingLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params declared on the root in XML are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root rather than the parent;
    // attaching is done separately and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so leaving the block through break leaves id on the view that
    // was missing, and later views are not searched.
    missingId: {
      // The root is the activity view and is taken by a cast, because findChildViewById looks
      // among the root's descendants and would not return the root itself.
      FrameLayout activityView = (FrameLayout) rootView;

      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.connectivityDismiss_button;
      Button connectivityDismissButton = ViewBindings.findChildViewById(rootView, id);
      if (connectivityDismissButton == null) {
        break missingId;
      }

      id = R.id.connectivityError_layout;
      StatusBarSizeView connectivityErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectivityErrorLayout == null) {
        break missingId;
      }

      id = R.id.connectivityTitle_textView;
      TextView connectivityTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectivityTitleTextView == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.mainContent;
      // If the XML declared a different class for this id, the assignment would throw
      // ClassCastException rather than reach the missing-id path.
      FitsSystemWindowsFrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.slidingLayout;
      SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      return new ActivityMainBinding((FrameLayout) rootView, activityView, bottomNavigation,
          connectivityDismissButton, connectivityErrorLayout, connectivityTitleTextView, content,
          mainContent, playerContainer, slidingLayout);
    }
    // Resolves the numeric id to its resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
