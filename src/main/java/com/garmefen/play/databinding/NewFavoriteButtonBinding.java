/*
 * Binds the new_favorite_button layout by inflating it straight into a caller-supplied parent, so
 * the binding's root is that parent and not a view of its own. bind only has to find
 * favorite_textView somewhere under the view it is given.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NewFavoriteButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView favoriteTextView;

  private NewFavoriteButtonBinding(@NonNull View rootView, @NonNull TextView favoriteTextView) {
    this.rootView = rootView;
    this.favoriteTextView = favoriteTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFavoriteButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout content is added directly to the parent, so it cannot be inflated without one;
    // the explicit check fails early with a clear message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent; bind then searches from
    // parent, so getRoot returns the parent that was passed in.
    inflater.inflate(R.layout.new_favorite_button, parent);
    return bind(parent);
  }

  @NonNull
  public static NewFavoriteButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.favorite_textView;
      TextView favoriteTextView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTextView == null) {
        break missingId;
      }

      return new NewFavoriteButtonBinding(rootView, favoriteTextView);
    }
    // Reached only when the favorite_textView lookup returned null; id still holds that ID here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
