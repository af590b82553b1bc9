/*
 * Binds the eula_dialog layout: a ConstraintLayout root with a title, a WebView and two TextViews
 * for accept and decline. Inflation always goes through bind, which looks the four views up in
 * order and throws a NullPointerException with the resource name of the first one missing. On
 * success the views are exposed as public final fields.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class EulaDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView acceptButtonTxt;

  @NonNull
  public final TextView declineButtonTxt;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webView;

  private EulaDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView acceptButtonTxt,
      @NonNull TextView declineButtonTxt, @NonNull TextView title, @NonNull WebView webView) {
    this.rootView = rootView;
    this.acceptButtonTxt = acceptButtonTxt;
    this.declineButtonTxt = declineButtonTxt;
    this.title = title;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EulaDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EulaDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the ConstraintLayout root is returned; when attachToParent is true
    // it is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.eula_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EulaDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The IDs here use underscores, such as accept_button_txt, while the fields are camel-case,
      // so an error message names the underscored resource.
      id = R.id.accept_button_txt;
      TextView acceptButtonTxt = ViewBindings.findChildViewById(rootView, id);
      if (acceptButtonTxt == null) {
        break missingId;
      }

      id = R.id.decline_button_txt;
      TextView declineButtonTxt = ViewBindings.findChildViewById(rootView, id);
      if (declineButtonTxt == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webView;
      // The WebView is looked up like any other view; bind neither loads content into it nor
      // configures it.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Every child has been found; the cast assumes the layout root is a ConstraintLayout and
      // throws ClassCastException if it is not.
      return new EulaDialogBinding((ConstraintLayout) rootView, acceptButtonTxt, declineButtonTxt,
          title, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
