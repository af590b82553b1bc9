/*
 * Binds the host fragment layout, whose only view of interest is its root, a
 * FitsSystemWindowsFrameLayout. inflate builds the tree from R.layout.host_fragment. bind does no
 * child lookup at all: the root itself is exposed both through getRoot and as hostedFragment.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.FitsSystemWindowsFrameLayout;

public final class HostFragmentBinding implements ViewBinding {
  @NonNull
  private final FitsSystemWindowsFrameLayout rootView;

  /**
   * Always the same object as rootView, set by bind from the root it receives.
   */
  @NonNull
  public final FitsSystemWindowsFrameLayout hostedFragment;

  private HostFragmentBinding(@NonNull FitsSystemWindowsFrameLayout rootView,
      @NonNull FitsSystemWindowsFrameLayout hostedFragment) {
    this.rootView = rootView;
    this.hostedFragment = hostedFragment;
  }

  @Override
  @NonNull
  public FitsSystemWindowsFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostFragmentBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView"; a root of another type fails at the cast
    // below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FitsSystemWindowsFrameLayout hostedFragment = (FitsSystemWindowsFrameLayout) rootView;

    return new HostFragmentBinding((FitsSystemWindowsFrameLayout) rootView, hostedFragment);
  }
}
