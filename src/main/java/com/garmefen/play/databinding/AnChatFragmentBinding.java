/*
 * Binds the an_chat_fragment layout to typed fields: a RelativeLayout root with a separator view,
 * a text input, a RecyclerView and an image view. inflate builds the tree and passes it to bind.
 * bind looks up the four ids in order and returns a binding only if all are present, otherwise it
 * throws, naming the first one missing.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AnChatFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so whatever view type the layout uses under delimiter passes the lookup.
   */
  @NonNull
  public final View delimiter;

  @NonNull
  public final EditText newComment;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView sendComment;

  private AnChatFragmentBinding(@NonNull RelativeLayout rootView, @NonNull View delimiter,
      @NonNull EditText newComment, @NonNull RecyclerView recyclerView,
      @NonNull ImageView sendComment) {
    this.rootView = rootView;
    this.delimiter = delimiter;
    this.newComment = newComment;
    this.recyclerView = recyclerView;
    this.sendComment = sendComment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnChatFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns this layout's root; a given parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.an_chat_fragment, parent, false);
    // attachToParent true with a null parent fails here on the dereference.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnChatFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if new_comment and send_comment were both absent, the block exits at new_comment,
    // which is checked first, so only that name is reported.
    missingId: {
      id = R.id.delimiter;
      View delimiter = ViewBindings.findChildViewById(rootView, id);
      if (delimiter == null) {
        break missingId;
      }

      id = R.id.new_comment;
      EditText newComment = ViewBindings.findChildViewById(rootView, id);
      if (newComment == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.send_comment;
      ImageView sendComment = ViewBindings.findChildViewById(rootView, id);
      if (sendComment == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a RelativeLayout.
      return new AnChatFragmentBinding((RelativeLayout) rootView, delimiter, newComment,
          recyclerView, sendComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
