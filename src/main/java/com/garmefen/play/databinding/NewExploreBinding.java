/*
 * Holds typed references to the views of the new_explore layout, whose root is a RelativeLayout.
 * Either inflate overload builds the view tree and passes its root to bind, which looks up each
 * required child by ID and creates the binding only when every lookup finds a view; otherwise it
 * throws, naming the first ID that was not found. All fields are final and set once in the private
 * constructor, which only bind calls, so a binding refers to exactly one view tree.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView;
import com.garmefen.play.ui.views.HeaderLayout;

public final class NewExploreBinding implements ViewBinding {
  /**
   * Returned by getRoot; the trailing underscore keeps it apart from the public rootView field,
   * which bind fills with the same RelativeLayout object.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final RecyclerView categoriesRecyclerView;

  @NonNull
  public final Spinner categoriesSpinner;

  @NonNull
  public final LinearLayout categoriesSpinnerLayout;

  @NonNull
  public final TextView categoriesTextView;

  @NonNull
  public final HeaderLayout headerLayout;

  @NonNull
  public final MaterialSearchView materialSearchView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarSection;

  /**
   * Not looked up by ID: bind passes the cast root itself here, so this field and getRoot() return
   * the same object.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout searchCardView;

  @NonNull
  public final TextView searchHintTextView;

  @NonNull
  public final ImageView searchImageView;

  @NonNull
  public final RecyclerView searchResults;

  private NewExploreBinding(@NonNull RelativeLayout rootView_,
      @NonNull RecyclerView categoriesRecyclerView, @NonNull Spinner categoriesSpinner,
      @NonNull LinearLayout categoriesSpinnerLayout, @NonNull TextView categoriesTextView,
      @NonNull HeaderLayout headerLayout, @NonNull MaterialSearchView materialSearchView,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout progressBarSection,
      @NonNull RelativeLayout rootView, @NonNull LinearLayout searchCardView,
      @NonNull TextView searchHintTextView, @NonNull ImageView searchImageView,
      @NonNull RecyclerView searchResults) {
    this.rootView_ = rootView_;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.categoriesSpinner = categoriesSpinner;
    this.categoriesSpinnerLayout = categoriesSpinnerLayout;
    this.categoriesTextView = categoriesTextView;
    this.headerLayout = headerLayout;
    this.materialSearchView = materialSearchView;
    this.progressBar = progressBar;
    this.progressBarSection = progressBarSection;
    this.rootView = rootView;
    this.searchCardView = searchCardView;
    this.searchHintTextView = searchHintTextView;
    this.searchImageView = searchImageView;
    this.searchResults = searchResults;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static NewExploreBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's layout params are not resolved
    // against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewExploreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, passing parent only so the layout root's params
    // are resolved against it; attaching is done below by hand so that the returned view is the
    // layout root and not the parent.
    View root = inflater.inflate(R.layout.new_explore, parent, false);
    // A null parent is allowed only when attachToParent is false; with true, parent.addView is
    // called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewExploreBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress, so that after a break the exception can name
    // exactly the view that was not found.
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // all twelve lookups found a view.
    missingId: {
      id = R.id.categories_recyclerView;
      // The result is cast to the declared type at assignment, so a view with the right ID but a
      // different class fails with ClassCastException rather than with the missing-ID message.
      RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.categories_spinner;
      Spinner categoriesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSpinner == null) {
        break missingId;
      }

      id = R.id.categoriesSpinner_layout;
      LinearLayout categoriesSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSpinnerLayout == null) {
        break missingId;
      }

      id = R.id.categories_textView;
      TextView categoriesTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesTextView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.materialSearchView;
      MaterialSearchView materialSearchView = ViewBindings.findChildViewById(rootView, id);
      if (materialSearchView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarSection;
      FrameLayout progressBarSection = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSection == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout; this cast does not
      // change id, so such a failure never reaches the missing-ID message.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.search_cardView;
      LinearLayout searchCardView = ViewBindings.findChildViewById(rootView, id);
      if (searchCardView == null) {
        break missingId;
      }

      id = R.id.searchHint_textView;
      TextView searchHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchHintTextView == null) {
        break missingId;
      }

      id = R.id.search_imageView;
      ImageView searchImageView = ViewBindings.findChildViewById(rootView, id);
      if (searchImageView == null) {
        break missingId;
      }

      id = R.id.searchResults;
      RecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      // The same root object fills both rootView_ and rootView.
      return new NewExploreBinding((RelativeLayout) rootView, categoriesRecyclerView,
          categoriesSpinner, categoriesSpinnerLayout, categoriesTextView, headerLayout,
          materialSearchView, progressBar, progressBarSection, rootView_, searchCardView,
          searchHintTextView, searchImageView, searchResults);
    }
    // getResourceName turns the numeric ID into its "package:type/name" form; for example, if only
    // searchResults is absent, the message ends with ":id/searchResults".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
