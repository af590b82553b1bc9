/*
 * Inflates a layout resource and binds six AppCompatImageViews found beneath the root
 * LinearLayout, exposing them and the root as public final fields. Both inflate overloads end in
 * bind, which looks the image views up in a fixed order. bind either returns a complete binding or
 * throws naming the first view it could not find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SocialMediaStationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView facebookImageView;

  @NonNull
  public final AppCompatImageView instagramImageView;

  @NonNull
  public final AppCompatImageView snapchatImageView;

  /**
   * Same object as rootView: bind stores the root itself here, so it duplicates getRoot().
   */
  @NonNull
  public final LinearLayout socialMediaLayout;

  @NonNull
  public final AppCompatImageView spotifyImageView;

  @NonNull
  public final AppCompatImageView twitterImageView;

  @NonNull
  public final AppCompatImageView youtubeImageView;

  private SocialMediaStationBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView facebookImageView,
      @NonNull AppCompatImageView instagramImageView,
      @NonNull AppCompatImageView snapchatImageView, @NonNull LinearLayout socialMediaLayout,
      @NonNull AppCompatImageView spotifyImageView, @NonNull AppCompatImageView twitterImageView,
      @NonNull AppCompatImageView youtubeImageView) {
    this.rootView = rootView;
    this.facebookImageView = facebookImageView;
    this.instagramImageView = instagramImageView;
    this.snapchatImageView = snapchatImageView;
    this.socialMediaLayout = socialMediaLayout;
    this.spotifyImageView = spotifyImageView;
    this.twitterImageView = twitterImageView;
    this.youtubeImageView = youtubeImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialMediaStationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialMediaStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the new root instead of the parent; the separate addView then
    // attaches it, which fails unless parent is non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.social_media_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialMediaStationBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      // Order matters for error reporting: if both the instagram and youtube views are absent, the
      // exception names only instagram_imageView.
      id = R.id.facebook_imageView;
      AppCompatImageView facebookImageView = ViewBindings.findChildViewById(rootView, id);
      if (facebookImageView == null) {
        break missingId;
      }

      id = R.id.instagram_imageView;
      AppCompatImageView instagramImageView = ViewBindings.findChildViewById(rootView, id);
      if (instagramImageView == null) {
        break missingId;
      }

      id = R.id.snapchat_imageView;
      AppCompatImageView snapchatImageView = ViewBindings.findChildViewById(rootView, id);
      if (snapchatImageView == null) {
        break missingId;
      }

      // This cast runs before the remaining lookups, so a root that is not a LinearLayout throws
      // ClassCastException even if spotify, twitter or youtube views are also missing.
      LinearLayout socialMediaLayout = (LinearLayout) rootView;

      id = R.id.spotify_imageView;
      AppCompatImageView spotifyImageView = ViewBindings.findChildViewById(rootView, id);
      if (spotifyImageView == null) {
        break missingId;
      }

      id = R.id.twitter_imageView;
      AppCompatImageView twitterImageView = ViewBindings.findChildViewById(rootView, id);
      if (twitterImageView == null) {
        break missingId;
      }

      id = R.id.youtube_imageView;
      AppCompatImageView youtubeImageView = ViewBindings.findChildViewById(rootView, id);
      if (youtubeImageView == null) {
        break missingId;
      }

      // All six image parameters have the same type, so a reordering here would compile and
      // silently bind each field to the wrong view.
      return new SocialMediaStationBinding((LinearLayout) rootView, facebookImageView,
          instagramImageView, snapchatImageView, socialMediaLayout, spotifyImageView,
          twitterImageView, youtubeImageView);
    }
    // Converts the id left at the break into its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
