/*
 * Binds the browse_stations_view layout, whose views are inflated straight into a caller's parent
 * rather than under a root of their own. bind looks up button, card, card_layout and text under
 * the given view and throws, naming the first id it misses. getRoot then returns the parent
 * itself, kept as a plain View with no cast.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class BrowseStationsViewBinding implements ViewBinding {
  /**
   * Plain View, not a specific layout class, since it is whatever container the views were
   * inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout cardLayout;

  @NonNull
  public final TextView text;

  private BrowseStationsViewBinding(@NonNull View rootView, @NonNull TextView button,
      @NonNull CardView card, @NonNull LinearLayout cardLayout, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.card = card;
    this.cardLayout = cardLayout;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is only one overload, which requires a parent: the two-argument inflate attaches the
   * views to parent, and bind then searches parent, so lookups cover all of parent's children, not
   * only the ones just added.
   */
  @NonNull
  public static BrowseStationsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // An explicit check on top of the annotation, so a null parent fails up front with the message
    // "parent" rather than inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.browse_stations_view, parent);
    return bind(parent);
  }

  @NonNull
  public static BrowseStationsViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.card_layout;
      LinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new BrowseStationsViewBinding(rootView, button, card, cardLayout, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
