/*
 * Binds the fragment_main_tab layout, whose FrameLayout root is also its only bound view,
 * fragmentContainer. The inflate methods inflate the layout and delegate to bind, which needs no
 * child lookups and so never reports a missing ID.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garmefen.play.R;

public final class FragmentMainTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private FragmentMainTabBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainTabBinding bind(@NonNull View rootView) {
    // With no lookups to fail, a null rootView is the only missing-view case, and it is reported
    // by parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // fragmentContainer is the root itself, so getRoot and fragmentContainer always return the
    // same FrameLayout; any other root type fails this cast.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new FragmentMainTabBinding((FrameLayout) rootView, fragmentContainer);
  }
}
