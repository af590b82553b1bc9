/*
 * Binds the an_chat_list_item layout to typed fields: a RelativeLayout root holding a CardView,
 * three text views and two image views. inflate creates the tree under an optional parent and
 * passes it to bind. bind looks up the six ids in a fixed order and builds the object only if all
 * are found; otherwise it throws with the name of the first one missing.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AnChatListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView chatCardView;

  @NonNull
  public final TextView comment;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView momentsAgo;

  @NonNull
  public final ImageView optionsButton;

  @NonNull
  public final TextView username;

  /**
   * Private; bind calls it only after all six lookups have returned non-null.
   */
  private AnChatListItemBinding(@NonNull RelativeLayout rootView, @NonNull CardView chatCardView,
      @NonNull TextView comment, @NonNull ImageView imageView, @NonNull TextView momentsAgo,
      @NonNull ImageView optionsButton, @NonNull TextView username) {
    this.rootView = rootView;
    this.chatCardView = chatCardView;
    this.comment = comment;
    this.imageView = imageView;
    this.momentsAgo = momentsAgo;
    this.optionsButton = optionsButton;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnChatListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes get no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnChatListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the item's own root; a given parent only shapes its
    // layout params until the branch below attaches it.
    View root = inflater.inflate(R.layout.an_chat_list_item, parent, false);
    // When attachToParent is true, parent must be non-null or this line throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnChatListItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if moments_ago and username were both missing, the block exits at moments_ago, the
    // earlier check, so only that name is reported.
    missingId: {
      // The id entry chat_cardView mixes case, and the field name chatCardView comes from it.
      id = R.id.chat_cardView;
      CardView chatCardView = ViewBindings.findChildViewById(rootView, id);
      if (chatCardView == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.moments_ago;
      TextView momentsAgo = ViewBindings.findChildViewById(rootView, id);
      if (momentsAgo == null) {
        break missingId;
      }

      id = R.id.optionsButton;
      ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all six views were found. The cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new AnChatListItemBinding((RelativeLayout) rootView, chatCardView, comment, imageView,
          momentsAgo, optionsButton, username);
    }
    // The numeric id becomes its resource name, so the message identifies which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
