/*
 * Binds the new_favorite_item_channel layout, whose views are merged directly into a
 * caller-supplied parent, exposing a category label, a logo image and a name label. inflate adds
 * the content to the parent and bind searches from there, so the parent becomes the binding's
 * root. bind looks up the three views in a fixed order and throws, naming the first one that is
 * absent.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.garmefen.play.R;

public final class NewFavoriteItemChannelBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView categoryTextView;

  /**
   * A Material ShapeableImageView; a view with the logo ID of any other class makes bind fail with
   * ClassCastException.
   */
  @NonNull
  public final ShapeableImageView logo;

  @NonNull
  public final TextView nameTextView;

  private NewFavoriteItemChannelBinding(@NonNull View rootView,
      @NonNull TextView categoryTextView, @NonNull ShapeableImageView logo,
      @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.categoryTextView = categoryTextView;
    this.logo = logo;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFavoriteItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Without a parent there is nothing to merge the layout into, so a null parent is rejected
    // before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent; bind is then given parent, not the inflated root, so
    // getRoot returns parent.
    inflater.inflate(R.layout.new_favorite_item_channel, parent);
    return bind(parent);
  }

  @NonNull
  public static NewFavoriteItemChannelBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is category_textView, logo, name_textView; if, say, both logo and
    // name_textView are absent, only logo is reported.
    missingId: {
      id = R.id.category_textView;
      TextView categoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTextView == null) {
        break missingId;
      }

      id = R.id.logo;
      ShapeableImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name_textView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // Built only after all three lookups returned non-null views.
      return new NewFavoriteItemChannelBinding(rootView, categoryTextView, logo, nameTextView);
    }
    // id names whichever lookup failed last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
