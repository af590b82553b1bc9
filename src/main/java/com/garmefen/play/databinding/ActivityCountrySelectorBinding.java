/*
 * Holds typed references to the views of the activity_country_selector layout, including a nested
 * binding for the selected-country item. The inflate methods build the view tree and pass it to
 * bind, which looks up each required child by id in a fixed order. bind returns a binding only if
 * all are present; otherwise it throws, naming the first missing id. The root itself is reached by
 * a cast rather than a lookup.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class ActivityCountrySelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final FrameLayout backLayout;

  /**
   * Same object as rootView; bind takes it from the root by a cast.
   */
  @NonNull
  public final ConstraintLayout bgContainer;

  @NonNull
  public final CardView continueCard;

  @NonNull
  public final TextView continueTextView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView searchCardView;

  @NonNull
  public final SearchView searchView;

  /**
   * A binding of its own for the included country item, so that item's children are reached
   * through it rather than through this class.
   */
  @NonNull
  public final CountryItemBinding selectedCountry;

  @NonNull
  public final LinearLayout selectedCountryItem;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so the only way in is bind, which has already checked every view.
   */
  private ActivityCountrySelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrow, @NonNull FrameLayout backLayout,
      @NonNull ConstraintLayout bgContainer, @NonNull CardView continueCard,
      @NonNull TextView continueTextView, @NonNull TextView descriptionTextView,
      @NonNull ImageView imageView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull CardView searchCardView,
      @NonNull SearchView searchView, @NonNull CountryItemBinding selectedCountry,
      @NonNull LinearLayout selectedCountryItem, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.backLayout = backLayout;
    this.bgContainer = bgContainer;
    this.continueCard = continueCard;
    this.continueTextView = continueTextView;
    this.descriptionTextView = descriptionTextView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.searchCardView = searchCardView;
    this.searchView = searchView;
    this.selectedCountry = selectedCountry;
    this.selectedCountryItem = selectedCountryItem;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCountrySelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCountrySelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root rather than the parent, and
    // parent is still used to build its layout params. Adding to the parent is then done here,
    // which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_country_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCountrySelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // ViewBindings.findChildViewById searches below the root, not the root itself. id is set
    // before each search, so a break leaves it holding the id that was not found.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.back_layout;
      FrameLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      // The root is the background container, so it is cast rather than searched for, and this
      // step cannot fail.
      ConstraintLayout bgContainer = (ConstraintLayout) rootView;

      id = R.id.continue_card;
      CardView continueCard = ViewBindings.findChildViewById(rootView, id);
      if (continueCard == null) {
        break missingId;
      }

      id = R.id.continue_textView;
      TextView continueTextView = ViewBindings.findChildViewById(rootView, id);
      if (continueTextView == null) {
        break missingId;
      }

      id = R.id.description_textView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_cardView;
      CardView searchCardView = ViewBindings.findChildViewById(rootView, id);
      if (searchCardView == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.selectedCountry;
      // Found as a plain View first, then wrapped by CountryItemBinding.bind below.
      View selectedCountry = ViewBindings.findChildViewById(rootView, id);
      if (selectedCountry == null) {
        break missingId;
      }
      // Wrapping here means the nested binding's own lookups run against the included view.
      CountryItemBinding binding_selectedCountry = CountryItemBinding.bind(selectedCountry);

      id = R.id.selectedCountryItem;
      LinearLayout selectedCountryItem = ViewBindings.findChildViewById(rootView, id);
      if (selectedCountryItem == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // rootView is passed once as the root and again, already cast, as bgContainer.
      return new ActivityCountrySelectorBinding((ConstraintLayout) rootView, arrow, backLayout,
          bgContainer, continueCard, continueTextView, descriptionTextView, imageView,
          progressBar, recyclerView, searchCardView, searchView, binding_selectedCountry,
          selectedCountryItem, titleTextView);
    }
    // getResourceName gives the package-qualified name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
