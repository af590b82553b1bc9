/*
 * Gives typed access to the 23 required child views of the station_page layout, held as final
 * fields. inflate builds the view tree and hands its root to bind. bind finds each child by id in
 * a fixed order, narrows the root to CoordinatorLayout, and calls the private constructor only
 * after every lookup has succeeded. If any child is absent, bind throws a NullPointerException
 * naming the first missing id, so a caller never gets a binding with a null field. getRoot returns
 * the same root object that bind received.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.channel.PlayAnimationView;

public final class StationPageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout announcementsList;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ImageView ctlImageView;

  @NonNull
  public final LinearLayout ctlLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView favoriteImageView;

  @NonNull
  public final LinearLayout favoriteLayout;

  @NonNull
  public final TextView favoriteTextView;

  @NonNull
  public final LinearLayout logoLayout;

  /**
   * Declared as the app's PlayAnimationView. The view found for R.id.playAnimation must be an
   * instance of that class, or the assignment in bind fails.
   */
  @NonNull
  public final PlayAnimationView playAnimation;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final LinearLayout playLive;

  @NonNull
  public final FrameLayout playLiveContainer;

  @NonNull
  public final ProgressBar playLoad;

  @NonNull
  public final TextView playTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView semiTransparentImageView;

  @NonNull
  public final ConstraintLayout stationControls;

  /**
   * Declared as the androidx ViewPager, so the layout must use that class at this id for the
   * lookup's assignment to succeed.
   */
  @NonNull
  public final ViewPager stationLogoViewpager;

  @NonNull
  public final ImageView stationPosterImageView;

  @NonNull
  public final TabLayout tabsIndicator;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only caller. The parameter order must match the argument order in
   * bind's final call, because several adjacent parameters share a type, such as ImageView and
   * LinearLayout. The compiler would not catch a swap between them.
   */
  private StationPageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout announcementsList, @NonNull AppBarLayout appBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull ImageView ctlImageView,
      @NonNull LinearLayout ctlLayout, @NonNull TextView description,
      @NonNull ImageView favoriteImageView, @NonNull LinearLayout favoriteLayout,
      @NonNull TextView favoriteTextView, @NonNull LinearLayout logoLayout,
      @NonNull PlayAnimationView playAnimation, @NonNull ImageView playIcon,
      @NonNull LinearLayout playLive, @NonNull FrameLayout playLiveContainer,
      @NonNull ProgressBar playLoad, @NonNull TextView playTextView,
      @NonNull RecyclerView recyclerView, @NonNull ImageView semiTransparentImageView,
      @NonNull ConstraintLayout stationControls, @NonNull ViewPager stationLogoViewpager,
      @NonNull ImageView stationPosterImageView, @NonNull TabLayout tabsIndicator,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.announcementsList = announcementsList;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.ctlImageView = ctlImageView;
    this.ctlLayout = ctlLayout;
    this.description = description;
    this.favoriteImageView = favoriteImageView;
    this.favoriteLayout = favoriteLayout;
    this.favoriteTextView = favoriteTextView;
    this.logoLayout = logoLayout;
    this.playAnimation = playAnimation;
    this.playIcon = playIcon;
    this.playLive = playLive;
    this.playLiveContainer = playLiveContainer;
    this.playLoad = playLoad;
    this.playTextView = playTextView;
    this.recyclerView = recyclerView;
    this.semiTransparentImageView = semiTransparentImageView;
    this.stationControls = stationControls;
    this.stationLogoViewpager = stationLogoViewpager;
    this.stationPosterImageView = stationPosterImageView;
    this.tabsIndicator = tabsIndicator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent: the root gets no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asked to attach, so inflate returns
    // the layout's own root rather than the parent. The parent then only supplies layout params.
    View root = inflater.inflate(R.layout.station_page, parent, false);
    // Attaching is a separate addView, so a true flag with a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationPageBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and is reported below.
    int id;
    // The lookups run in declaration order, from announcements_list to toolbar. That order decides
    // which id is reported when several views are missing, because the first failure breaks out at
    // once.
    missingId: {
      id = R.id.announcements_list;
      // findChildViewById returns a generic type, so a view of the wrong class under this id fails
      // with ClassCastException at the assignment. It does not return null in that case.
      LinearLayout announcementsList = ViewBindings.findChildViewById(rootView, id);
      if (announcementsList == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.ctl_imageView;
      ImageView ctlImageView = ViewBindings.findChildViewById(rootView, id);
      if (ctlImageView == null) {
        break missingId;
      }

      id = R.id.ctl_layout;
      LinearLayout ctlLayout = ViewBindings.findChildViewById(rootView, id);
      if (ctlLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.favorite_imageView;
      ImageView favoriteImageView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImageView == null) {
        break missingId;
      }

      id = R.id.favorite_layout;
      LinearLayout favoriteLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteLayout == null) {
        break missingId;
      }

      id = R.id.favorite_textView;
      TextView favoriteTextView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTextView == null) {
        break missingId;
      }

      id = R.id.logo_layout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.playAnimation;
      // The same assignment rule applies to the app's own view class. A layout that declares a
      // different class at R.id.playAnimation throws ClassCastException here, not the missing-view
      // exception.
      PlayAnimationView playAnimation = ViewBindings.findChildViewById(rootView, id);
      if (playAnimation == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.playLive;
      LinearLayout playLive = ViewBindings.findChildViewById(rootView, id);
      if (playLive == null) {
        break missingId;
      }

      id = R.id.playLiveContainer;
      FrameLayout playLiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (playLiveContainer == null) {
        break missingId;
      }

      id = R.id.playLoad;
      ProgressBar playLoad = ViewBindings.findChildViewById(rootView, id);
      if (playLoad == null) {
        break missingId;
      }

      id = R.id.play_textView;
      TextView playTextView = ViewBindings.findChildViewById(rootView, id);
      if (playTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.semiTransparent_imageView;
      ImageView semiTransparentImageView = ViewBindings.findChildViewById(rootView, id);
      if (semiTransparentImageView == null) {
        break missingId;
      }

      id = R.id.stationControls;
      // A nested ConstraintLayout found by id, distinct from the CoordinatorLayout root.
      ConstraintLayout stationControls = ViewBindings.findChildViewById(rootView, id);
      if (stationControls == null) {
        break missingId;
      }

      id = R.id.station_logo_viewpager;
      ViewPager stationLogoViewpager = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoViewpager == null) {
        break missingId;
      }

      id = R.id.stationPoster_imageView;
      ImageView stationPosterImageView = ViewBindings.findChildViewById(rootView, id);
      if (stationPosterImageView == null) {
        break missingId;
      }

      id = R.id.tabsIndicator;
      TabLayout tabsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabsIndicator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all 23 lookups found a view. The root cast throws ClassCastException if
      // the bound view is not a CoordinatorLayout.
      return new StationPageBinding((CoordinatorLayout) rootView, announcementsList, appBar,
          collapsingToolbar, ctlImageView, ctlLayout, description, favoriteImageView, favoriteLayout,
          favoriteTextView, logoLayout, playAnimation, playIcon, playLive, playLiveContainer,
          playLoad, playTextView, recyclerView, semiTransparentImageView, stationControls,
          stationLogoViewpager, stationPosterImageView, tabsIndicator, toolbar);
    }
    // id holds the identifier of the failed lookup. For example, if only toolbar is missing, the
    // 22 earlier lookups succeed, id ends as R.id.toolbar, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
