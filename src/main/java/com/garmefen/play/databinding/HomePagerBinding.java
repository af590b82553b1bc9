/*
 * Gives typed access to a tab indicator and a view pager that the home pager layout adds into an
 * existing parent. Unlike the other bindings here, inflate attaches the layout's views straight
 * into the caller's ViewGroup and then binds that parent. The binding's root is therefore the
 * caller's container, not a new view. bind finds both children by id and throws, naming the first
 * one missing.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmefen.play.R;

public final class HomePagerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TabLayout tabsIndicator;

  @NonNull
  public final ViewPager viewPager;

  private HomePagerBinding(@NonNull View rootView, @NonNull TabLayout tabsIndicator,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabsIndicator = tabsIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomePagerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly, so a null parent fails here with the message "parent" before anything is
    // inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null root, so the layout's views become children
    // of parent, and parent is what gets bound next.
    inflater.inflate(R.layout.home_pager, parent);
    return bind(parent);
  }

  @NonNull
  public static HomePagerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tabsIndicator;
      TabLayout tabsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabsIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new HomePagerBinding(rootView, tabsIndicator, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
