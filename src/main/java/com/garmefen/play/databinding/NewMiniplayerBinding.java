/*
 * Wraps the new_miniplayer layout so callers reach its views through typed final fields instead of
 * repeated lookups. Both inflate overloads build the view tree and pass it to bind. bind finds
 * each required child by id and hands them all to the private constructor. The layout root is
 * exposed twice, as getRoot and as miniPlayer, and both are one ConstraintLayout. If a required
 * child is absent, bind throws a NullPointerException naming its resource id rather than returning
 * a partial binding.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.garmefen.play.R;

public final class NewMiniplayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView miniImage;

  @NonNull
  public final ImageView miniPlay;

  @NonNull
  public final ProgressBar miniPlayLoad;

  /**
   * Not a child lookup: bind casts the root view itself into this field, so it is the same
   * instance that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout miniPlayer;

  @NonNull
  public final ConstraintLayout miniPlayerCard;

  @NonNull
  public final TextView miniSubTitle;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final FrameLayout miniTitleLayout;

  private NewMiniplayerBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeableImageView miniImage,
      @NonNull ImageView miniPlay, @NonNull ProgressBar miniPlayLoad,
      @NonNull ConstraintLayout miniPlayer, @NonNull ConstraintLayout miniPlayerCard,
      @NonNull TextView miniSubTitle, @NonNull TextView miniTitle,
      @NonNull FrameLayout miniTitleLayout) {
    this.rootView = rootView;
    this.miniImage = miniImage;
    this.miniPlay = miniPlay;
    this.miniPlayLoad = miniPlayLoad;
    this.miniPlayer = miniPlayer;
    this.miniPlayerCard = miniPlayerCard;
    this.miniSubTitle = miniSubTitle;
    this.miniTitle = miniTitle;
    this.miniTitleLayout = miniTitleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewMiniplayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply LayoutParams for the root, and
    // attaching is then done by hand below. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.new_miniplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewMiniplayerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one error path. id always holds the id of the
    // lookup that failed, so the message names the first missing view in this order.
    missingId: {
      id = R.id.miniImage;
      // The generic result is cast to the declared type on assignment, so a view of the wrong
      // class under this id throws ClassCastException instead of taking the missing-view path.
      ShapeableImageView miniImage = ViewBindings.findChildViewById(rootView, id);
      if (miniImage == null) {
        break missingId;
      }

      id = R.id.miniPlay;
      ImageView miniPlay = ViewBindings.findChildViewById(rootView, id);
      if (miniPlay == null) {
        break missingId;
      }

      id = R.id.miniPlayLoad;
      ProgressBar miniPlayLoad = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayLoad == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout. id is not updated here
      // because nothing is looked up.
      ConstraintLayout miniPlayer = (ConstraintLayout) rootView;

      id = R.id.miniPlayerCard;
      ConstraintLayout miniPlayerCard = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerCard == null) {
        break missingId;
      }

      id = R.id.miniSubTitle;
      TextView miniSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniSubTitle == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      id = R.id.miniTitle_layout;
      FrameLayout miniTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (miniTitleLayout == null) {
        break missingId;
      }

      return new NewMiniplayerBinding((ConstraintLayout) rootView, miniImage, miniPlay, miniPlayLoad,
          miniPlayer, miniPlayerCard, miniSubTitle, miniTitle, miniTitleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
