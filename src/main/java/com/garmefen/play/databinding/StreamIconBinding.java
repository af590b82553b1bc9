/*
 * Binds the stream_icon layout, whose root is a FrameLayout, into fields for its image, loading
 * bar, play animation, play image and progress indicator. Unlike the bindings that add views into
 * a required parent, inflate here creates a standalone root and adds it to a parent only when
 * asked. bind then resolves the five children below that root. The binding is returned only when
 * every id is present and the root really is a FrameLayout.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;
import com.garmefen.play.ui.channel.PlayAnimationView;
import com.garmefen.play.ui.channel.StreamProgressIndicator;

public final class StreamIconBinding implements ViewBinding {
  /**
   * Typed as FrameLayout so getRoot can return the concrete layout without a cast by callers.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final PlayAnimationView playAnimationView;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final StreamProgressIndicator progressIndicator;

  private StreamIconBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull ProgressBar loadingView, @NonNull PlayAnimationView playAnimationView,
      @NonNull ImageView playImage, @NonNull StreamProgressIndicator progressIndicator) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.loadingView = loadingView;
    this.playAnimationView = playAnimationView;
    this.playImage = playImage;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so the parent only supplies layout
    // params and the returned view is the layout's own root; addView then attaches it. When
    // attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.stream_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamIconBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup; if imageView and loadingView are found but playAnimationView
    // is not, the break leaves id at R.id.playAnimationView and the last two lookups never run.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.playAnimationView;
      PlayAnimationView playAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (playAnimationView == null) {
        break missingId;
      }

      id = R.id.playImage;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      StreamProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // The cast runs only after all five lookups succeed, so a missing child is reported before a
      // root of the wrong type can raise a ClassCastException.
      return new StreamIconBinding((FrameLayout) rootView, imageView, loadingView,
          playAnimationView, playImage, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
