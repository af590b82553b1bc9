/*
 * Binds no_shows_item, whose ConstraintLayout root contains a CardView, a banner container, an
 * ImageView and a title. inflate builds the tree, and bind resolves the four children by id. It
 * passes them, with the root cast to ConstraintLayout, to the private constructor. If any of them
 * is missing, bind throws a NullPointerException naming the first absent id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NoShowsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final ImageView exclamationImageView;

  /**
   * Found by id below the root, so this card and the ConstraintLayout returned by getRoot are
   * separate views.
   */
  @NonNull
  public final CardView noShowsItem;

  @NonNull
  public final TextView titleTextView;

  private NoShowsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bannerContainer, @NonNull ImageView exclamationImageView,
      @NonNull CardView noShowsItem, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.exclamationImageView = exclamationImageView;
    this.noShowsItem = noShowsItem;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoShowsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoShowsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false leaves the choice of attaching to the caller, while parent still shapes
    // the root's LayoutParams. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.no_shows_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoShowsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bannerContainer;
      LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.exclamation_ImageView;
      ImageView exclamationImageView = ViewBindings.findChildViewById(rootView, id);
      if (exclamationImageView == null) {
        break missingId;
      }

      // Lookup order matters: if this card and the title are both missing, the error names the
      // card.
      id = R.id.no_shows_item;
      CardView noShowsItem = ViewBindings.findChildViewById(rootView, id);
      if (noShowsItem == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new NoShowsItemBinding((ConstraintLayout) rootView, bannerContainer,
          exclamationImageView, noShowsItem, titleTextView);
    }
    // Reachable only through a break. getResourceName turns the failing numeric id into its
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
