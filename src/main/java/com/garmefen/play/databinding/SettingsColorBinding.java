/*
 * Gives typed access to the views of the settings_color layout: a ConstraintLayout root with a
 * card, a switch, a label, and a dark and a light image, each with its own text. inflate builds
 * the view tree and passes it to bind. bind resolves all seven children by id and builds the
 * binding only if none is missing; otherwise it throws, naming the first missing id.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class SettingsColorBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; unlike the public fields, it is reached only through
   * that method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardSwitchColor;

  @NonNull
  public final TextView colorText;

  @NonNull
  public final ImageView imageDark;

  @NonNull
  public final ImageView imageLight;

  @NonNull
  public final SwitchCompat switchColor;

  @NonNull
  public final TextView textDark;

  @NonNull
  public final TextView textLight;

  /**
   * Only bind calls this private constructor, after it has found each argument non-null.
   */
  private SettingsColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardSwitchColor, @NonNull TextView colorText, @NonNull ImageView imageDark,
      @NonNull ImageView imageLight, @NonNull SwitchCompat switchColor, @NonNull TextView textDark,
      @NonNull TextView textLight) {
    this.rootView = rootView;
    this.cardSwitchColor = cardSwitchColor;
    this.colorText = colorText;
    this.imageDark = imageDark;
    this.imageLight = imageLight;
    this.switchColor = switchColor;
    this.textDark = textDark;
    this.textLight = textLight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, so the parent only shapes the
   * root's layout params. The explicit addView then attaches the root, and with attachToParent
   * true the parent must not be null.
   */
  @NonNull
  public static SettingsColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order from cardSwitchColor to textLight. If switchColor and textDark are
   * both absent, id holds R.id.switchColor when the block is left, and the message names that one.
   * A root that is not a ConstraintLayout passes the lookups and then fails at the cast in the
   * return.
   */
  @NonNull
  public static SettingsColorBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.cardSwitchColor;
      CardView cardSwitchColor = ViewBindings.findChildViewById(rootView, id);
      if (cardSwitchColor == null) {
        break missingId;
      }

      id = R.id.colorText;
      TextView colorText = ViewBindings.findChildViewById(rootView, id);
      if (colorText == null) {
        break missingId;
      }

      id = R.id.imageDark;
      ImageView imageDark = ViewBindings.findChildViewById(rootView, id);
      if (imageDark == null) {
        break missingId;
      }

      id = R.id.imageLight;
      ImageView imageLight = ViewBindings.findChildViewById(rootView, id);
      if (imageLight == null) {
        break missingId;
      }

      id = R.id.switchColor;
      SwitchCompat switchColor = ViewBindings.findChildViewById(rootView, id);
      if (switchColor == null) {
        break missingId;
      }

      id = R.id.textDark;
      TextView textDark = ViewBindings.findChildViewById(rootView, id);
      if (textDark == null) {
        break missingId;
      }

      id = R.id.textLight;
      TextView textLight = ViewBindings.findChildViewById(rootView, id);
      if (textLight == null) {
        break missingId;
      }

      return new SettingsColorBinding((ConstraintLayout) rootView, cardSwitchColor, colorText,
          imageDark, imageLight, switchColor, textDark, textLight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
