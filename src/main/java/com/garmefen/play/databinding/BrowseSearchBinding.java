/*
 * Gives typed access to the browse_search layout. Its RelativeLayout root contains a search
 * EditText and its layout, a ScrollView, an explore section, a header layout, a carousel, two
 * search carousels, the continue-listening and continue-watching views and a
 * DidntFindAnythingButton. bind looks up eleven children by id, also exposes the root through a
 * public field, and returns the holder. Any missing child stops it with an exception that names
 * that id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.browse.DidntFindAnythingButton;
import com.garmefen.play.ui.main.carousel.CarouselView;
import com.garmefen.play.ui.main.carousel.search.SearchCarouselView;
import com.garmefen.play.ui.main.home.ContinueListeningStreamsView;
import com.garmefen.play.ui.main.home.ContinueWatchingVideoStreamsView;
import com.garmefen.play.ui.views.HeaderLayout;

public final class BrowseSearchBinding implements ViewBinding {
  /**
   * Backs getRoot. The trailing underscore keeps it apart from the public rootView field, which
   * holds the same object.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final CarouselView carousel;

  @NonNull
  public final ContinueListeningStreamsView continueListening;

  @NonNull
  public final ContinueWatchingVideoStreamsView continueWatching;

  @NonNull
  public final DidntFindAnythingButton didntFindAnythingButton;

  @NonNull
  public final LinearLayout exploreLayout;

  @NonNull
  public final HeaderLayout headerLayout;

  @NonNull
  public final SearchCarouselView podcastsCarouselSearchView;

  /**
   * Public alias of the root. bind stores the cast root here as well as in rootView_, so both
   * fields refer to one RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final SearchCarouselView stationsCarouselSearchView;

  /**
   * Parameter order matters: the first argument becomes the view returned by getRoot and the ninth
   * becomes the public rootView. bind passes the same root for both.
   */
  private BrowseSearchBinding(@NonNull RelativeLayout rootView_, @NonNull CarouselView carousel,
      @NonNull ContinueListeningStreamsView continueListening,
      @NonNull ContinueWatchingVideoStreamsView continueWatching,
      @NonNull DidntFindAnythingButton didntFindAnythingButton,
      @NonNull LinearLayout exploreLayout, @NonNull HeaderLayout headerLayout,
      @NonNull SearchCarouselView podcastsCarouselSearchView, @NonNull RelativeLayout rootView,
      @NonNull ScrollView scrollView, @NonNull EditText searchEditText,
      @NonNull LinearLayout searchLayout, @NonNull SearchCarouselView stationsCarouselSearchView) {
    this.rootView_ = rootView_;
    this.carousel = carousel;
    this.continueListening = continueListening;
    this.continueWatching = continueWatching;
    this.didntFindAnythingButton = didntFindAnythingButton;
    this.exploreLayout = exploreLayout;
    this.headerLayout = headerLayout;
    this.podcastsCarouselSearchView = podcastsCarouselSearchView;
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.searchEditText = searchEditText;
    this.searchLayout = searchLayout;
    this.stationsCarouselSearchView = stationsCarouselSearchView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static BrowseSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and attached by addView only on request. A null parent with
    // attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.browse_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. On a null result the break jumps past the constructor, and id
    // still names the view that was not found.
    missingId: {
      id = R.id.carousel;
      CarouselView carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.continueListening;
      ContinueListeningStreamsView continueListening = ViewBindings.findChildViewById(rootView, id);
      if (continueListening == null) {
        break missingId;
      }

      id = R.id.continueWatching;
      ContinueWatchingVideoStreamsView continueWatching = ViewBindings.findChildViewById(rootView, id);
      if (continueWatching == null) {
        break missingId;
      }

      id = R.id.didntFindAnythingButton;
      // Custom view classes such as this one are cast from the generic lookup result, so a
      // different view class with this id throws ClassCastException instead of the missing-view
      // error.
      DidntFindAnythingButton didntFindAnythingButton = ViewBindings.findChildViewById(rootView, id);
      if (didntFindAnythingButton == null) {
        break missingId;
      }

      id = R.id.explore_layout;
      LinearLayout exploreLayout = ViewBindings.findChildViewById(rootView, id);
      if (exploreLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      HeaderLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.podcastsCarouselSearchView;
      SearchCarouselView podcastsCarouselSearchView = ViewBindings.findChildViewById(rootView, id);
      if (podcastsCarouselSearchView == null) {
        break missingId;
      }

      // The root is cast partway through the lookups. A root that is not a RelativeLayout
      // therefore fails here with ClassCastException only after the first seven lookups succeed,
      // and a missing earlier child is reported first.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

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

      id = R.id.search_layout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.stationsCarouselSearchView;
      SearchCarouselView stationsCarouselSearchView = ViewBindings.findChildViewById(rootView, id);
      if (stationsCarouselSearchView == null) {
        break missingId;
      }

      // The local rootView_ is the same object as the cast in the first argument, so getRoot and
      // the rootView field return the same view.
      return new BrowseSearchBinding((RelativeLayout) rootView, carousel, continueListening,
          continueWatching, didntFindAnythingButton, exploreLayout, headerLayout,
          podcastsCarouselSearchView, rootView_, scrollView, searchEditText, searchLayout,
          stationsCarouselSearchView);
    }
    // getResourceName turns the failed id into its package:type/entry name. An id that has no
    // resource name throws Resources.NotFoundException instead of the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
