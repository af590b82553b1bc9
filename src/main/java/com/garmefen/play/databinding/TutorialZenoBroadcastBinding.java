/*
 * Wraps the tutorial_zeno_broadcast layout in an object holding ten child views plus the root. The
 * root must be a PulsingRelativeLayout. The inflate overloads build the tree from
 * R.layout.tutorial_zeno_broadcast and pass the root to bind. bind checks the ids in a fixed order
 * and builds the binding only when all of them resolve; otherwise it throws an exception naming
 * the first absent id. The three indicator fields and the two top image fields are separate views
 * with separate ids, so each one must exist in the layout.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.garmefen.play.R;
import com.garmefen.play.ui.tutorialzenobroadcast.pulselayout.PulsingRelativeLayout;

public final class TutorialZenoBroadcastBinding implements ViewBinding {
  @NonNull
  private final PulsingRelativeLayout rootView;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final ImageView indicator1;

  @NonNull
  public final ImageView indicator2;

  @NonNull
  public final ImageView indicator3;

  @NonNull
  public final CardView okCardView;

  @NonNull
  public final TextView okTextView;

  /**
   * Refers to the root view itself, the same instance as rootView. It is filled from a cast in
   * bind, not found by id.
   */
  @NonNull
  public final PulsingRelativeLayout pulsingLayout;

  @NonNull
  public final ImageView topImageView;

  @NonNull
  public final ImageView topImageView2;

  @NonNull
  public final ViewPager viewPager;

  private TutorialZenoBroadcastBinding(@NonNull PulsingRelativeLayout rootView,
      @NonNull ImageView arrowImageView, @NonNull ConstraintLayout dialogLayout,
      @NonNull ImageView indicator1, @NonNull ImageView indicator2, @NonNull ImageView indicator3,
      @NonNull CardView okCardView, @NonNull TextView okTextView,
      @NonNull PulsingRelativeLayout pulsingLayout, @NonNull ImageView topImageView,
      @NonNull ImageView topImageView2, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.dialogLayout = dialogLayout;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.indicator3 = indicator3;
    this.okCardView = okCardView;
    this.okTextView = okTextView;
    this.pulsingLayout = pulsingLayout;
    this.topImageView = topImageView;
    this.topImageView2 = topImageView2;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public PulsingRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialZenoBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is built with no parent, so it is neither attached nor given container layout
    // params. The caller must add getRoot() to a parent before it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialZenoBroadcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView means a null parent only fails
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.tutorial_zeno_broadcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialZenoBroadcastBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      // findChildViewById searches below rootView and does not match rootView's own id, which is
      // why the root field is handled with a cast.
      id = R.id.arrow_imageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.dialogLayout;
      ConstraintLayout dialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayout == null) {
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

      id = R.id.ok_cardView;
      CardView okCardView = ViewBindings.findChildViewById(rootView, id);
      if (okCardView == null) {
        break missingId;
      }

      id = R.id.ok_textView;
      TextView okTextView = ViewBindings.findChildViewById(rootView, id);
      if (okTextView == null) {
        break missingId;
      }

      // The cast sits between the okTextView and top_imageView lookups. A root that is not a
      // PulsingRelativeLayout, with the first seven ids present, throws ClassCastException before
      // the last three ids are checked.
      PulsingRelativeLayout pulsingLayout = (PulsingRelativeLayout) rootView;

      id = R.id.top_imageView;
      ImageView topImageView = ViewBindings.findChildViewById(rootView, id);
      if (topImageView == null) {
        break missingId;
      }

      // The resource id top_imageView_2 maps to the field topImageView2. The id string here must
      // match the layout file exactly, or the lookup returns null.
      id = R.id.top_imageView_2;
      ImageView topImageView2 = ViewBindings.findChildViewById(rootView, id);
      if (topImageView2 == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new TutorialZenoBroadcastBinding((PulsingRelativeLayout) rootView, arrowImageView,
          dialogLayout, indicator1, indicator2, indicator3, okCardView, okTextView, pulsingLayout,
          topImageView, topImageView2, viewPager);
    }
    // Reached only through a break, when id holds the resource that was not found. getResourceName
    // throws Resources.NotFoundException if that id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
