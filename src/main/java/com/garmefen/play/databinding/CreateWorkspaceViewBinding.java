/*
 * Holds typed references to the three child views of the create_workspace_view layout, which is
 * inflated straight into a parent the caller supplies rather than under its own root. inflate adds
 * the layout's views to that parent and then bind looks them up inside it, so the parent itself
 * becomes getRoot(). bind throws a NullPointerException naming the first ID it cannot find.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class CreateWorkspaceViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView findButton;

  @NonNull
  public final CardView findCard;

  @NonNull
  public final TextView text;

  private CreateWorkspaceViewBinding(@NonNull View rootView, @NonNull TextView findButton,
      @NonNull CardView findCard, @NonNull TextView text) {
    this.rootView = rootView;
    this.findButton = findButton;
    this.findCard = findCard;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateWorkspaceViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout's views are attached to it and then searched in it;
    // a null parent fails here with the message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.create_workspace_view, parent);
    return bind(parent);
  }

  @NonNull
  public static CreateWorkspaceViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its resource ID in id before searching, so leaving this block early keeps
    // id set to the first missing view, which the code after the block turns into a readable
    // resource name for the exception.
    missingId: {
      id = R.id.find_button;
      TextView findButton = ViewBindings.findChildViewById(rootView, id);
      if (findButton == null) {
        break missingId;
      }

      id = R.id.find_card;
      CardView findCard = ViewBindings.findChildViewById(rootView, id);
      if (findCard == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Only reached when all three lookups succeed; rootView is kept uncast because it is the
      // caller's parent, which may be any View.
      return new CreateWorkspaceViewBinding(rootView, findButton, findCard, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
