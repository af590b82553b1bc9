/*
 * Wraps the view tree of the add_station_dialog_fragment layout so callers reach its 22 child
 * views as typed final fields instead of looking each one up. Callers get an instance either
 * through inflate, which builds the tree and hands it to bind, or through bind alone for a tree
 * that already exists. bind resolves every id, casts the root to LinearLayout and passes all the
 * views to the private constructor. After that the object only holds fixed references and does no
 * further lookups.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class AddStationDialogFragmentBinding implements ViewBinding {
  /**
   * The layout's top-level view, handed out by getRoot; it is kept private, so the public fields
   * expose only children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addStationButton;

  @NonNull
  public final CardView addStationCard;

  @NonNull
  public final ImageView addStationEdit;

  @NonNull
  public final ImageView addStationImage;

  /**
   * The view under agree_terms must be an AppCompatCheckBox at run time, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox agreeTerms;

  @NonNull
  public final ImageView close;

  /**
   * Typed as TextView, so any TextView subclass found under country_button passes the lookup.
   */
  @NonNull
  public final TextView countryButton;

  @NonNull
  public final ImageView countryEdit;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final LinearLayout countryLayout;

  @NonNull
  public final TextView countryTitle;

  @NonNull
  public final EditText emailAddressInput;

  @NonNull
  public final TextView emailAddressTitle;

  @NonNull
  public final TextView genreButton;

  @NonNull
  public final ImageView genreEdit;

  @NonNull
  public final LinearLayout genreLayout;

  @NonNull
  public final TextView genreTitle;

  @NonNull
  public final EditText stationNameInput;

  @NonNull
  public final TextView stationNameTitle;

  @NonNull
  public final EditText streamUrlInput;

  @NonNull
  public final TextView streamUrlTitle;

  @NonNull
  public final TextView title;

  /**
   * Private, so every instance comes through bind, which has checked that each argument is
   * non-null before calling; the arguments follow the same order as the lookups.
   */
  private AddStationDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button addStationButton, @NonNull CardView addStationCard,
      @NonNull ImageView addStationEdit, @NonNull ImageView addStationImage,
      @NonNull AppCompatCheckBox agreeTerms, @NonNull ImageView close,
      @NonNull TextView countryButton, @NonNull ImageView countryEdit,
      @NonNull ImageView countryFlag, @NonNull LinearLayout countryLayout,
      @NonNull TextView countryTitle, @NonNull EditText emailAddressInput,
      @NonNull TextView emailAddressTitle, @NonNull TextView genreButton,
      @NonNull ImageView genreEdit, @NonNull LinearLayout genreLayout,
      @NonNull TextView genreTitle, @NonNull EditText stationNameInput,
      @NonNull TextView stationNameTitle, @NonNull EditText streamUrlInput,
      @NonNull TextView streamUrlTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.addStationButton = addStationButton;
    this.addStationCard = addStationCard;
    this.addStationEdit = addStationEdit;
    this.addStationImage = addStationImage;
    this.agreeTerms = agreeTerms;
    this.close = close;
    this.countryButton = countryButton;
    this.countryEdit = countryEdit;
    this.countryFlag = countryFlag;
    this.countryLayout = countryLayout;
    this.countryTitle = countryTitle;
    this.emailAddressInput = emailAddressInput;
    this.emailAddressTitle = emailAddressTitle;
    this.genreButton = genreButton;
    this.genreEdit = genreEdit;
    this.genreLayout = genreLayout;
    this.genreTitle = genreTitle;
    this.stationNameInput = stationNameInput;
    this.stationNameTitle = stationNameTitle;
    this.streamUrlInput = streamUrlInput;
    this.streamUrlTitle = streamUrlTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes get no container to build layout
   * params from, and nothing is attached.
   */
  @NonNull
  public static AddStationDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since parent.addView dereferences it.
   */
  @NonNull
  public static AddStationDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // the parent. A given parent only supplies layout params, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.add_station_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If the layout lacks any id, bind throws NullPointerException here, after the view may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Checks the ids in a fixed order matching the field order and either returns a complete binding
   * or throws. It does not inflate, so it also works on views inflated elsewhere.
   */
  @NonNull
  public static AddStationDialogFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if country_flag and title were both absent, the search stops at country_flag
    // because it is checked first, so id holds R.id.country_flag and only that name reaches the
    // message; views found before it are dropped.
    missingId: {
      id = R.id.add_station_button;
      Button addStationButton = ViewBindings.findChildViewById(rootView, id);
      if (addStationButton == null) {
        break missingId;
      }

      id = R.id.add_station_card;
      CardView addStationCard = ViewBindings.findChildViewById(rootView, id);
      if (addStationCard == null) {
        break missingId;
      }

      id = R.id.add_station_edit;
      ImageView addStationEdit = ViewBindings.findChildViewById(rootView, id);
      if (addStationEdit == null) {
        break missingId;
      }

      id = R.id.add_station_image;
      ImageView addStationImage = ViewBindings.findChildViewById(rootView, id);
      if (addStationImage == null) {
        break missingId;
      }

      id = R.id.agree_terms;
      AppCompatCheckBox agreeTerms = ViewBindings.findChildViewById(rootView, id);
      if (agreeTerms == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.country_button;
      TextView countryButton = ViewBindings.findChildViewById(rootView, id);
      if (countryButton == null) {
        break missingId;
      }

      id = R.id.country_edit;
      ImageView countryEdit = ViewBindings.findChildViewById(rootView, id);
      if (countryEdit == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.country_layout;
      LinearLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.country_title;
      TextView countryTitle = ViewBindings.findChildViewById(rootView, id);
      if (countryTitle == null) {
        break missingId;
      }

      id = R.id.email_address_input;
      EditText emailAddressInput = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressInput == null) {
        break missingId;
      }

      id = R.id.email_address_title;
      TextView emailAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressTitle == null) {
        break missingId;
      }

      id = R.id.genre_button;
      TextView genreButton = ViewBindings.findChildViewById(rootView, id);
      if (genreButton == null) {
        break missingId;
      }

      id = R.id.genre_edit;
      ImageView genreEdit = ViewBindings.findChildViewById(rootView, id);
      if (genreEdit == null) {
        break missingId;
      }

      id = R.id.genre_layout;
      LinearLayout genreLayout = ViewBindings.findChildViewById(rootView, id);
      if (genreLayout == null) {
        break missingId;
      }

      id = R.id.genre_title;
      TextView genreTitle = ViewBindings.findChildViewById(rootView, id);
      if (genreTitle == null) {
        break missingId;
      }

      id = R.id.station_name_input;
      EditText stationNameInput = ViewBindings.findChildViewById(rootView, id);
      if (stationNameInput == null) {
        break missingId;
      }

      id = R.id.station_name_title;
      TextView stationNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (stationNameTitle == null) {
        break missingId;
      }

      id = R.id.stream_url_input;
      EditText streamUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (streamUrlInput == null) {
        break missingId;
      }

      id = R.id.stream_url_title;
      TextView streamUrlTitle = ViewBindings.findChildViewById(rootView, id);
      if (streamUrlTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded. The cast throws ClassCastException unless the
      // given root is a LinearLayout.
      return new AddStationDialogFragmentBinding((LinearLayout) rootView, addStationButton,
          addStationCard, addStationEdit, addStationImage, agreeTerms, close, countryButton,
          countryEdit, countryFlag, countryLayout, countryTitle, emailAddressInput,
          emailAddressTitle, genreButton, genreEdit, genreLayout, genreTitle, stationNameInput,
          stationNameTitle, streamUrlInput, streamUrlTitle, title);
    }
    // Turns the numeric id into its resource name in package:type/entry form, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported by throwing rather than returning null, so a caller never gets
    // a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
