/*
 * Holds typed references to the views of the search_view layout, whose root is a FrameLayout. The
 * inflate overloads create the layout and hand the root to bind. bind looks up each required child
 * by id and calls the private constructor only when all of them are found, so every public field
 * of a returned binding is non-null. Callers keep the binding and use its fields instead of
 * repeating findViewById calls.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SearchViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton actionEmptyBtn;

  @NonNull
  public final ImageButton actionSearchBtn;

  @NonNull
  public final ImageButton actionUpBtn;

  @NonNull
  public final ImageButton actionVoiceBtn;

  @NonNull
  public final FrameLayout cancelButton;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final FrameLayout searchLayout;

  @NonNull
  public final EditText searchTextView;

  @NonNull
  public final RelativeLayout searchTopBar;

  /**
   * Private, so bind is the only way to build an instance; it stores the references as given
   * without checking them.
   */
  private SearchViewBinding(@NonNull FrameLayout rootView, @NonNull ImageButton actionEmptyBtn,
      @NonNull ImageButton actionSearchBtn, @NonNull ImageButton actionUpBtn,
      @NonNull ImageButton actionVoiceBtn, @NonNull FrameLayout cancelButton,
      @NonNull TextView cancelTextView, @NonNull FrameLayout searchLayout,
      @NonNull EditText searchTextView, @NonNull RelativeLayout searchTopBar) {
    this.rootView = rootView;
    this.actionEmptyBtn = actionEmptyBtn;
    this.actionSearchBtn = actionSearchBtn;
    this.actionUpBtn = actionUpBtn;
    this.actionVoiceBtn = actionVoiceBtn;
    this.cancelButton = cancelButton;
    this.cancelTextView = cancelTextView;
    this.searchLayout = searchLayout;
    this.searchTextView = searchTextView;
    this.searchTopBar = searchTopBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater with attach set to false lets the root take layout params from
   * parent without being added to it. The add happens here only when attachToParent is true, so a
   * true flag needs a non-null parent.
   */
  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order and stops at the first one absent. With both
   * action_up_btn and search_top_bar missing, the exception names action_up_btn, because id still
   * holds that value when the block is left. The message comes from getResourceName, so it reads
   * as the full resource name ending in id/action_up_btn.
   */
  @NonNull
  public static SearchViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.action_empty_btn;
      ImageButton actionEmptyBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionEmptyBtn == null) {
        break missingId;
      }

      id = R.id.action_search_btn;
      ImageButton actionSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionSearchBtn == null) {
        break missingId;
      }

      id = R.id.action_up_btn;
      ImageButton actionUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionUpBtn == null) {
        break missingId;
      }

      id = R.id.action_voice_btn;
      ImageButton actionVoiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionVoiceBtn == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      FrameLayout cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_textView;
      TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (cancelTextView == null) {
        break missingId;
      }

      // No lookup and no null check here: the root itself becomes searchLayout, so it is the same
      // object getRoot returns. A root that is not a FrameLayout throws ClassCastException at this
      // cast once the earlier lookups have passed.
      FrameLayout searchLayout = (FrameLayout) rootView;

      id = R.id.searchTextView;
      EditText searchTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchTextView == null) {
        break missingId;
      }

      id = R.id.search_top_bar;
      RelativeLayout searchTopBar = ViewBindings.findChildViewById(rootView, id);
      if (searchTopBar == null) {
        break missingId;
      }

      return new SearchViewBinding((FrameLayout) rootView, actionEmptyBtn, actionSearchBtn,
          actionUpBtn, actionVoiceBtn, cancelButton, cancelTextView, searchLayout, searchTextView,
          searchTopBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
