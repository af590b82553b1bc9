/*
 * Holds typed references to every required view of the browse_search_detailed layout and builds
 * them in one pass. Both inflate overloads inflate the layout resource and hand its root to bind.
 * bind looks up each view by id under that root and stops at the first one absent, throwing with
 * that id's resource name. Only a fully resolved set reaches the private constructor, so every
 * public field is non-null once an instance exists. The root RelativeLayout is stored twice: as
 * the private rootView_ that getRoot returns, and as the public rootView field.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.main.carousel.search.SearchCarouselView;

/**
 * Every field is final and set once by the constructor, so a binding stays tied to the view tree
 * it was built from; inflating again yields a new tree and a separate binding.
 */
public final class BrowseSearchDetailedBinding implements ViewBinding {
  /**
   * Backs getRoot; the name differs from the public rootView field, although bind fills both with
   * the same object.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * The categories, countries and languages groups share one shape: an ImageView, a LinearLayout
   * and two TextViews, each found by its own id in bind and each required.
   */
  @NonNull
  public final ImageView categoriesArrow;

  @NonNull
  public final LinearLayout categoriesLayout;

  @NonNull
  public final TextView categoriesTextView;

  @NonNull
  public final TextView categoriesValueTextView;

  @NonNull
  public final ImageView countriesArrow;

  @NonNull
  public final LinearLayout countriesLayout;

  @NonNull
  public final TextView countriesTextView;

  @NonNull
  public final TextView countriesValueTextView;

  /**
   * The filters ConstraintLayout is resolved as a view of its own, by its own id, independently of
   * the three row groups it sits beside in the field list.
   */
  @NonNull
  public final ConstraintLayout filters;

  @NonNull
  public final ImageView languagesArrow;

  @NonNull
  public final LinearLayout languagesLayout;

  @NonNull
  public final TextView languagesTextView;

  @NonNull
  public final TextView languagesValueTextView;

  /**
   * The three SearchCarouselView fields (podcasts, shows, stations) are looked up separately, and
   * bind fails if any one of them is absent.
   */
  @NonNull
  public final SearchCarouselView podcastsCarouselSearchView;

  /**
   * Same reference as rootView_, because bind passes its cast root for both constructor arguments;
   * it is not a child found by id.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final SearchCarouselView showsCarouselSearchView;

  @NonNull
  public final SearchCarouselView stationsCarouselSearchView;

  @NonNull
  public final View statusbarBackground;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind, which has already null-checked every view it
   * passes; the first and seventeenth parameters receive the same RelativeLayout.
   */
  private BrowseSearchDetailedBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageView categoriesArrow,
      @NonNull LinearLayout categoriesLayout, @NonNull TextView categoriesTextView,
      @NonNull TextView categoriesValueTextView, @NonNull ImageView countriesArrow,
      @NonNull LinearLayout countriesLayout, @NonNull TextView countriesTextView,
      @NonNull TextView countriesValueTextView, @NonNull ConstraintLayout filters,
      @NonNull ImageView languagesArrow, @NonNull LinearLayout languagesLayout,
      @NonNull TextView languagesTextView, @NonNull TextView languagesValueTextView,
      @NonNull SearchCarouselView podcastsCarouselSearchView, @NonNull RelativeLayout rootView2,
      @NonNull ScrollView scrollView, @NonNull EditText searchEditText,
      @NonNull ImageView searchIcon, @NonNull SearchCarouselView showsCarouselSearchView,
      @NonNull SearchCarouselView stationsCarouselSearchView,
      @NonNull View statusbarBackground, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView_ = rootView;
    this.appBar = appBar;
    this.categoriesArrow = categoriesArrow;
    this.categoriesLayout = categoriesLayout;
    this.categoriesTextView = categoriesTextView;
    this.categoriesValueTextView = categoriesValueTextView;
    this.countriesArrow = countriesArrow;
    this.countriesLayout = countriesLayout;
    this.countriesTextView = countriesTextView;
    this.countriesValueTextView = countriesValueTextView;
    this.filters = filters;
    this.languagesArrow = languagesArrow;
    this.languagesLayout = languagesLayout;
    this.languagesTextView = languagesTextView;
    this.languagesValueTextView = languagesValueTextView;
    this.podcastsCarouselSearchView = podcastsCarouselSearchView;
    this.rootView = rootView2;
    this.scrollView = scrollView;
    this.searchEditText = searchEditText;
    this.searchIcon = searchIcon;
    this.showsCarouselSearchView = showsCarouselSearchView;
    this.stationsCarouselSearchView = stationsCarouselSearchView;
    this.statusbarBackground = statusbarBackground;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Returns the outermost view of the layout; after inflating without attaching, this is what the
   * caller adds to a container or sets as content.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  /**
   * With a null parent the inflater has no container to build layout parameters from, so the
   * root's layout_ attributes are not applied until a caller adds it somewhere with its own.
   */
  @NonNull
  public static BrowseSearchDetailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters to the inflater, which is told not to attach. The root
   * is then added by hand when attachToParent is true, so the view passed to bind is always the
   * inflated root and never the parent. attachToParent true requires a non-null parent.
   */
  @NonNull
  public static BrowseSearchDetailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.browse_search_detailed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseSearchDetailedBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so when a check breaks out of the labeled
    // block the throw below still knows which view was not found.
    int id;
    // Each failed check jumps past the return to the throw; the block cannot fall through because
    // its last statement returns. Lookups run in a fixed order, so if both categories_arrow and
    // toolbar are absent, only categories_arrow is reported.
    missingId: {
      id = R.id.appBar;
      // findChildViewById searches under rootView; a null result means no view with this id was
      // found there, which ends the lookup sequence at once.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.categories_arrow;
      ImageView categoriesArrow = ViewBindings.findChildViewById(rootView, id);
      if (categoriesArrow == null) {
        break missingId;
      }

      id = R.id.categories_layout;
      LinearLayout categoriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoriesLayout == null) {
        break missingId;
      }

      id = R.id.categories_textView;
      TextView categoriesTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesTextView == null) {
        break missingId;
      }

      id = R.id.categoriesValue_textView;
      TextView categoriesValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesValueTextView == null) {
        break missingId;
      }

      id = R.id.countries_arrow;
      ImageView countriesArrow = ViewBindings.findChildViewById(rootView, id);
      if (countriesArrow == null) {
        break missingId;
      }

      id = R.id.countries_layout;
      LinearLayout countriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (countriesLayout == null) {
        break missingId;
      }

      id = R.id.countries_textView;
      TextView countriesTextView = ViewBindings.findChildViewById(rootView, id);
      if (countriesTextView == null) {
        break missingId;
      }

      id = R.id.countriesValue_textView;
      TextView countriesValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (countriesValueTextView == null) {
        break missingId;
      }

      id = R.id.filters;
      ConstraintLayout filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.languages_arrow;
      ImageView languagesArrow = ViewBindings.findChildViewById(rootView, id);
      if (languagesArrow == null) {
        break missingId;
      }

      id = R.id.languages_layout;
      LinearLayout languagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (languagesLayout == null) {
        break missingId;
      }

      id = R.id.languages_textView;
      TextView languagesTextView = ViewBindings.findChildViewById(rootView, id);
      if (languagesTextView == null) {
        break missingId;
      }

      id = R.id.languagesValue_textView;
      TextView languagesValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (languagesValueTextView == null) {
        break missingId;
      }

      id = R.id.podcastsCarouselSearchView;
      SearchCarouselView podcastsCarouselSearchView = ViewBindings.findChildViewById(rootView, id);
      if (podcastsCarouselSearchView == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root of another type throws ClassCastException
      // here, but only after the fifteen lookups above have all succeeded; a view missing among
      // them is reported first.
      RelativeLayout rootView2 = (RelativeLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.search_editText;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.showsCarouselSearchView;
      SearchCarouselView showsCarouselSearchView = ViewBindings.findChildViewById(rootView, id);
      if (showsCarouselSearchView == null) {
        break missingId;
      }

      id = R.id.stationsCarouselSearchView;
      SearchCarouselView stationsCarouselSearchView = ViewBindings.findChildViewById(rootView, id);
      if (stationsCarouselSearchView == null) {
        break missingId;
      }

      id = R.id.statusbarBackground;
      // Declared as plain View, so any view class carrying this id satisfies the lookup.
      View statusbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusbarBackground == null) {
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

      // Reached only when all twenty-three lookups succeed; rootView2 is passed twice, filling
      // both rootView_ and rootView.
      return new BrowseSearchDetailedBinding(rootView2, appBar, categoriesArrow,
          categoriesLayout, categoriesTextView, categoriesValueTextView, countriesArrow,
          countriesLayout, countriesTextView, countriesValueTextView, filters, languagesArrow,
          languagesLayout, languagesTextView, languagesValueTextView, podcastsCarouselSearchView,
          rootView2, scrollView, searchEditText, searchIcon, showsCarouselSearchView,
          stationsCarouselSearchView, statusbarBackground, toolbar, toolbarTitle);
    }
    // getResourceName gives the full "package:type/entry" form, so a missing app bar reads
    // "Missing required view with ID: com.garmefen.play:id/appBar".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it propagates out of whichever inflate or bind call
    // started the lookups; nothing in this class catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
