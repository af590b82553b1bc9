/*
 * Holds typed references to the views of the activity_onboarding layout: a ViewPager, four
 * indicator images, skip and next buttons, a bottom text view and a Space, with the root also
 * exposed as onboardingLayout. inflate builds the tree and calls bind, which finds each child by
 * id in a fixed order and throws, naming the first one missing.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.garmefen.play.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bottomTextTextView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnSkip;

  /**
   * Four indicator images are held as separate fields, each a required lookup in bind, so the
   * layout must contain all four ids.
   */
  @NonNull
  public final ImageView indicator1;

  @NonNull
  public final ImageView indicator2;

  @NonNull
  public final ImageView indicator3;

  @NonNull
  public final ImageView indicator4;

  /**
   * Same object as the root, set in bind by a cast.
   */
  @NonNull
  public final ConstraintLayout onboardingLayout;

  @NonNull
  public final Space space;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private: instances are made only by bind after all lookups succeed.
   */
  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bottomTextTextView, @NonNull Button btnNext,
      @NonNull Button btnSkip, @NonNull ImageView indicator1, @NonNull ImageView indicator2,
      @NonNull ImageView indicator3, @NonNull ImageView indicator4,
      @NonNull ConstraintLayout onboardingLayout, @NonNull Space space,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bottomTextTextView = bottomTextTextView;
    this.btnNext = btnNext;
    this.btnSkip = btnSkip;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.indicator3 = indicator3;
    this.indicator4 = indicator4;
    this.onboardingLayout = onboardingLayout;
    this.space = space;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root's XML layout params are not resolved against
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false makes inflate return the layout root itself. When attachToParent is
    // true, the root is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so when a lookup returns null, the break carries that id
    // out to the error path and the rest are skipped.
    missingId: {
      id = R.id.bottomText_textView;
      AppCompatTextView bottomTextTextView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextTextView == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.indicator1;
      ImageView indicator1 = ViewBindings.findChildViewById(rootView, id);
      if (indicator1 == null) {
        break missingId;
      }

      id = R.id.indicator2;
      ImageView indicator2 = ViewBindings.findChildViewById(rootView, id);
      if (indicator2 == null) {
        break missingId;
      }

      id = R.id.indicator3;
      ImageView indicator3 = ViewBindings.findChildViewById(rootView, id);
      if (indicator3 == null) {
        break missingId;
      }

      id = R.id.indicator4;
      ImageView indicator4 = ViewBindings.findChildViewById(rootView, id);
      if (indicator4 == null) {
        break missingId;
      }

      // The root fills this role itself, so it is cast in place; findChildViewById only searches
      // below the root.
      ConstraintLayout onboardingLayout = (ConstraintLayout) rootView;

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView appears twice: once as the binding root and once, through the earlier cast, as
      // onboardingLayout.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, bottomTextTextView, btnNext,
          btnSkip, indicator1, indicator2, indicator3, indicator4, onboardingLayout, space,
          viewPager);
    }
    // Reached only through a break; getResourceName turns id into its package-qualified name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
