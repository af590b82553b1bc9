/*
 * Inflates a layout resource and binds its root FrameLayout and thirteen child views into public
 * final fields. The children include the firstButton, secondButton and thirdButton text views,
 * each with a matching plain View background, plus close and share image views, a progress bar, a
 * VerticalLinearGradientView, a ConstraintLayout and an OnOffViewPager. Both inflate overloads end
 * in bind, which looks the children up in a fixed order. bind either returns a fully populated
 * binding or throws naming the first view it could not find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.views.OnOffViewPager;
import com.garmefen.play.ui.views.VerticalLinearGradientView;

public final class StationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as plain View, so only View methods are available on it without a cast; the three
   * button background fields are typed the same way.
   */
  @NonNull
  public final View closeBgImageView;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final TextView firstButton;

  @NonNull
  public final View firstButtonBg;

  @NonNull
  public final VerticalLinearGradientView gradientView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView secondButton;

  @NonNull
  public final View secondButtonBg;

  @NonNull
  public final ImageView share;

  @NonNull
  public final ConstraintLayout tabsLayout;

  @NonNull
  public final TextView thirdButton;

  @NonNull
  public final View thirdButtonBg;

  @NonNull
  public final OnOffViewPager viewPager;

  private StationBinding(@NonNull FrameLayout rootView, @NonNull View closeBgImageView,
      @NonNull ImageView closeImageView, @NonNull TextView firstButton,
      @NonNull View firstButtonBg, @NonNull VerticalLinearGradientView gradientView,
      @NonNull ProgressBar loadingView, @NonNull TextView secondButton,
      @NonNull View secondButtonBg, @NonNull ImageView share,
      @NonNull ConstraintLayout tabsLayout, @NonNull TextView thirdButton,
      @NonNull View thirdButtonBg, @NonNull OnOffViewPager viewPager) {
    this.rootView = rootView;
    this.closeBgImageView = closeBgImageView;
    this.closeImageView = closeImageView;
    this.firstButton = firstButton;
    this.firstButtonBg = firstButtonBg;
    this.gradientView = gradientView;
    this.loadingView = loadingView;
    this.secondButton = secondButton;
    this.secondButtonBg = secondButtonBg;
    this.share = share;
    this.tabsLayout = tabsLayout;
    this.thirdButton = thirdButton;
    this.thirdButtonBg = thirdButtonBg;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays detached and receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the new root rather than the parent; attaching is done only by
    // the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      // Lookups run in field order, so if for example loadingView and viewPager are both absent,
      // the exception names only loadingView.
      id = R.id.closeBg_imageView;
      View closeBgImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeBgImageView == null) {
        break missingId;
      }

      id = R.id.close_imageView;
      ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      id = R.id.firstButton;
      TextView firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.firstButton_bg;
      View firstButtonBg = ViewBindings.findChildViewById(rootView, id);
      if (firstButtonBg == null) {
        break missingId;
      }

      id = R.id.gradient_view;
      // findChildViewById is generic, so a view with this id that is not a
      // VerticalLinearGradientView surfaces as ClassCastException at this assignment rather than
      // as a null result.
      VerticalLinearGradientView gradientView = ViewBindings.findChildViewById(rootView, id);
      if (gradientView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.secondButton;
      TextView secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.secondButton_bg;
      View secondButtonBg = ViewBindings.findChildViewById(rootView, id);
      if (secondButtonBg == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.tabs_layout;
      ConstraintLayout tabsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabsLayout == null) {
        break missingId;
      }

      id = R.id.thirdButton;
      TextView thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.thirdButton_bg;
      View thirdButtonBg = ViewBindings.findChildViewById(rootView, id);
      if (thirdButtonBg == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The same typed assignment applies here: a view with this id must be an OnOffViewPager, or
      // a ClassCastException is thrown instead of reaching the missing-view message.
      OnOffViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Several parameters share a type (four Views, three TextViews, two ImageViews), so
      // reordering these arguments would still compile but bind fields to the wrong views; the
      // cast throws if the root is not a FrameLayout.
      return new StationBinding((FrameLayout) rootView, closeBgImageView, closeImageView,
          firstButton, firstButtonBg, gradientView, loadingView, secondButton, secondButtonBg,
          share, tabsLayout, thirdButton, thirdButtonBg, viewPager);
    }
    // getResourceName converts the id left at the break into its readable name for the message; an
    // id unknown to these resources makes it throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
