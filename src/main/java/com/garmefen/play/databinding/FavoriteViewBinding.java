/*
 * Binds the favorite_view layout by inflating it directly into an existing parent, so the parent
 * serves as the binding's root. Unlike the other bindings here, it has a single inflate method
 * with a required parent and no attachToParent flag. bind then finds the button, card, star image,
 * star frame and text beneath that root and stores them. Because the root is kept as a plain View,
 * no cast can fail for it.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class FavoriteViewBinding implements ViewBinding {
  /**
   * This is the parent passed to inflate, or the view passed to bind, rather than a view created
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageStar;

  @NonNull
  public final FrameLayout imageStarLayout;

  @NonNull
  public final TextView text;

  private FavoriteViewBinding(@NonNull View rootView, @NonNull TextView button,
      @NonNull CardView cardView, @NonNull ImageView imageStar,
      @NonNull FrameLayout imageStarLayout, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.cardView = cardView;
    this.imageStar = imageStar;
    this.imageStarLayout = imageStarLayout;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front, naming the parameter, because the layout cannot be
    // inflated without a parent to receive it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so they become parent's
    // children before bind runs.
    inflater.inflate(R.layout.favorite_view, parent);
    // Binding on parent works because the layout's views now sit beneath it; binding on the value
    // inflate returns would not be needed.
    return bind(parent);
  }

  @NonNull
  public static FavoriteViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageStar;
      ImageView imageStar = ViewBindings.findChildViewById(rootView, id);
      if (imageStar == null) {
        break missingId;
      }

      id = R.id.imageStar_layout;
      FrameLayout imageStarLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageStarLayout == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View that contains these five children can serve
      // as the root.
      return new FavoriteViewBinding(rootView, button, cardView, imageStar, imageStarLayout, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
