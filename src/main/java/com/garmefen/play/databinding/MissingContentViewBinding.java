/*
 * Holds typed references to the views of the missing_content_view layout. The layout has a
 * LinearLayout root, a header row with its text, and a card with its own title text. The two
 * inflate overloads create the tree and call bind. bind resolves the four children in order and
 * either returns the filled holder or throws, naming the first child it could not find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class MissingContentViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cardTitleTextView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView header;

  @NonNull
  public final LinearLayout headerLayout;

  private MissingContentViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cardTitleTextView, @NonNull CardView cardView, @NonNull TextView header,
      @NonNull LinearLayout headerLayout) {
    this.rootView = rootView;
    this.cardTitleTextView = cardTitleTextView;
    this.cardView = cardView;
    this.header = header;
    this.headerLayout = headerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissingContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissingContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, and the view is added to parent afterwards when attachToParent
    // is true. In that case a null parent ends in a NullPointerException from addView.
    View root = inflater.inflate(R.layout.missing_content_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissingContentViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.cardTitleTextView;
      TextView cardTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleTextView == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all four lookups succeed, so a wrong root type
      // surfaces as ClassCastException rather than the missing-view error.
      return new MissingContentViewBinding((LinearLayout) rootView, cardTitleTextView, cardView,
          header, headerLayout);
    }
    // For example, if cardView is missing, id still holds R.id.cardView and the message ends with
    // that resource's full name. header and headerLayout are never looked up in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
