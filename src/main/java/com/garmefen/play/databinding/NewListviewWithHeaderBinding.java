/*
 * Binds the new_listview_with_header layout, merged into a caller-supplied parent, to a header row
 * (arrow, title text, live image inside a header layout) and a RecyclerView. The parent becomes
 * the binding's root. bind looks up the five views in order and creates the binding only when all
 * are found; otherwise it throws, naming the first missing ID.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NewListviewWithHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView arrowImageView;

  /**
   * The header title text, not the row around it; the row is headerLayout.
   */
  @NonNull
  public final TextView header;

  /**
   * R.id.headerLayout is the same ID that NewExploreBinding binds as a HeaderLayout; here it must
   * be a LinearLayout, because the class depends only on the layout being searched.
   */
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView liveImageView;

  @NonNull
  public final RecyclerView recyclerView;

  private NewListviewWithHeaderBinding(@NonNull View rootView,
      @NonNull ImageView arrowImageView, @NonNull TextView header,
      @NonNull LinearLayout headerLayout, @NonNull ImageView liveImageView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.header = header;
    this.headerLayout = headerLayout;
    this.liveImageView = liveImageView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewListviewWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is needed because the layout's views are merged straight into it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // After this call the views are children of parent, which is why parent, not an inflated root,
    // is passed to bind.
    inflater.inflate(R.layout.new_listview_with_header, parent);
    return bind(parent);
  }

  @NonNull
  public static NewListviewWithHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run arrow_imageView, header, headerLayout, live_imageView, recyclerView; the first
    // null breaks out with id still set to that view's ID.
    missingId: {
      id = R.id.arrow_imageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // A view with this ID that is not a LinearLayout fails with ClassCastException rather than
      // with the missing-ID message.
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.live_imageView;
      ImageView liveImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveImageView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Built only when all five lookups succeeded; the given view becomes the root.
      return new NewListviewWithHeaderBinding(rootView, arrowImageView, header, headerLayout,
          liveImageView, recyclerView);
    }
    // For example, if only recyclerView is absent, id is R.id.recyclerView and the message ends
    // with ":id/recyclerView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
