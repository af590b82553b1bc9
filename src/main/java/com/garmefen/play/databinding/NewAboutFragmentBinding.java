/*
 * Binds the new_about_fragment layout, a ScrollView whose content includes an announcements list,
 * a links list, a description, a donations card, several donate card and label pairs, and website
 * cards. inflate creates the tree and defers to bind, which resolves nineteen children by id in
 * field order and throws on the first one it cannot find. The result exposes each view as a final
 * public field, so callers can fill the lists and wire click handlers without further lookups. The
 * root ScrollView is also stored as nestedScrollView, so those two references share one object.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmefen.play.R;

public final class NewAboutFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same ScrollView object in nestedScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout announcementsList;

  @NonNull
  public final CardView cashAppDonateCardView;

  @NonNull
  public final TextView cashAppDonateTextView;

  @NonNull
  public final TextView description;

  @NonNull
  public final CardView donationsCardView;

  @NonNull
  public final TextView donationsDescriptionTextView;

  @NonNull
  public final TextView donationsTextView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linksLinearLayout;

  /**
   * Not looked up by id: bind assigns the root itself here, so changing its properties also
   * changes what getRoot returns.
   */
  @NonNull
  public final ScrollView nestedScrollView;

  @NonNull
  public final CardView paypalDonateCardView;

  @NonNull
  public final TextView paypalDonateTextView;

  @NonNull
  public final CardView stripeDonateCardView;

  @NonNull
  public final TextView stripeDonateTextView;

  @NonNull
  public final CardView venmoDonateCardView;

  @NonNull
  public final TextView venmoDonateTextView;

  @NonNull
  public final CardView visitWebsiteCardView;

  @NonNull
  public final TextView visitWebsiteTextView;

  @NonNull
  public final CardView websiteCardView;

  @NonNull
  public final TextView websiteTextView;

  /**
   * Private and takes twenty-one views, which bind passes in declaration order. Adding a view
   * means changing the field list, this parameter list and the call in bind together.
   */
  private NewAboutFragmentBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout announcementsList, @NonNull CardView cashAppDonateCardView,
      @NonNull TextView cashAppDonateTextView, @NonNull TextView description,
      @NonNull CardView donationsCardView, @NonNull TextView donationsDescriptionTextView,
      @NonNull TextView donationsTextView, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linksLinearLayout, @NonNull ScrollView nestedScrollView,
      @NonNull CardView paypalDonateCardView, @NonNull TextView paypalDonateTextView,
      @NonNull CardView stripeDonateCardView, @NonNull TextView stripeDonateTextView,
      @NonNull CardView venmoDonateCardView, @NonNull TextView venmoDonateTextView,
      @NonNull CardView visitWebsiteCardView, @NonNull TextView visitWebsiteTextView,
      @NonNull CardView websiteCardView, @NonNull TextView websiteTextView) {
    this.rootView = rootView;
    this.announcementsList = announcementsList;
    this.cashAppDonateCardView = cashAppDonateCardView;
    this.cashAppDonateTextView = cashAppDonateTextView;
    this.description = description;
    this.donationsCardView = donationsCardView;
    this.donationsDescriptionTextView = donationsDescriptionTextView;
    this.donationsTextView = donationsTextView;
    this.linearLayout = linearLayout;
    this.linksLinearLayout = linksLinearLayout;
    this.nestedScrollView = nestedScrollView;
    this.paypalDonateCardView = paypalDonateCardView;
    this.paypalDonateTextView = paypalDonateTextView;
    this.stripeDonateCardView = stripeDonateCardView;
    this.stripeDonateTextView = stripeDonateTextView;
    this.venmoDonateCardView = venmoDonateCardView;
    this.venmoDonateTextView = venmoDonateTextView;
    this.visitWebsiteCardView = visitWebsiteCardView;
    this.visitWebsiteTextView = visitWebsiteTextView;
    this.websiteCardView = websiteCardView;
    this.websiteTextView = websiteTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container from which to build layout params for the root,
   * so the root's layout attributes are not turned into params here.
   */
  @NonNull
  public static NewAboutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false, so the inflater only borrows parent's layout params. The view is
    // attached with addView below when asked, which requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.new_about_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAboutFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Each step sets id before its lookup, so the error after the block names the view that
    // failed. For example, with a missing links_linearLayout, the eight earlier lookups have
    // succeeded and none of the later ones run.
    missingId: {
      id = R.id.announcements_list;
      LinearLayout announcementsList = ViewBindings.findChildViewById(rootView, id);
      if (announcementsList == null) {
        break missingId;
      }

      id = R.id.cashAppDonate_cardView;
      CardView cashAppDonateCardView = ViewBindings.findChildViewById(rootView, id);
      if (cashAppDonateCardView == null) {
        break missingId;
      }

      id = R.id.cashAppDonate_textView;
      TextView cashAppDonateTextView = ViewBindings.findChildViewById(rootView, id);
      if (cashAppDonateTextView == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.donations_cardView;
      CardView donationsCardView = ViewBindings.findChildViewById(rootView, id);
      if (donationsCardView == null) {
        break missingId;
      }

      id = R.id.donationsDescription_textView;
      TextView donationsDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (donationsDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.donations_textView;
      TextView donationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (donationsTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.links_linearLayout;
      LinearLayout linksLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linksLinearLayout == null) {
        break missingId;
      }

      // The root doubles as nestedScrollView and needs no lookup, so no id is set here. If the
      // root is not a ScrollView, this cast throws ClassCastException before the remaining lookups
      // run.
      ScrollView nestedScrollView = (ScrollView) rootView;

      // The donate entries come in card and label pairs, and each card is checked before its
      // label. A pair missing both views therefore reports the card.
      id = R.id.paypalDonate_cardView;
      CardView paypalDonateCardView = ViewBindings.findChildViewById(rootView, id);
      if (paypalDonateCardView == null) {
        break missingId;
      }

      id = R.id.paypalDonate_textView;
      TextView paypalDonateTextView = ViewBindings.findChildViewById(rootView, id);
      if (paypalDonateTextView == null) {
        break missingId;
      }

      id = R.id.stripeDonate_cardView;
      CardView stripeDonateCardView = ViewBindings.findChildViewById(rootView, id);
      if (stripeDonateCardView == null) {
        break missingId;
      }

      id = R.id.stripeDonate_textView;
      TextView stripeDonateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stripeDonateTextView == null) {
        break missingId;
      }

      id = R.id.venmoDonate_cardView;
      CardView venmoDonateCardView = ViewBindings.findChildViewById(rootView, id);
      if (venmoDonateCardView == null) {
        break missingId;
      }

      id = R.id.venmoDonate_textView;
      TextView venmoDonateTextView = ViewBindings.findChildViewById(rootView, id);
      if (venmoDonateTextView == null) {
        break missingId;
      }

      // visitWebsite and website are separate card and label pairs with their own ids, and all
      // four views are required.
      id = R.id.visitWebsite_cardView;
      CardView visitWebsiteCardView = ViewBindings.findChildViewById(rootView, id);
      if (visitWebsiteCardView == null) {
        break missingId;
      }

      id = R.id.visitWebsite_textView;
      TextView visitWebsiteTextView = ViewBindings.findChildViewById(rootView, id);
      if (visitWebsiteTextView == null) {
        break missingId;
      }

      id = R.id.website_cardView;
      CardView websiteCardView = ViewBindings.findChildViewById(rootView, id);
      if (websiteCardView == null) {
        break missingId;
      }

      id = R.id.website_textView;
      TextView websiteTextView = ViewBindings.findChildViewById(rootView, id);
      if (websiteTextView == null) {
        break missingId;
      }

      // Casting rootView again yields the same object as nestedScrollView, so the holder's root
      // and nestedScrollView refer to one ScrollView.
      return new NewAboutFragmentBinding((ScrollView) rootView, announcementsList,
          cashAppDonateCardView, cashAppDonateTextView, description, donationsCardView,
          donationsDescriptionTextView, donationsTextView, linearLayout, linksLinearLayout,
          nestedScrollView, paypalDonateCardView, paypalDonateTextView, stripeDonateCardView,
          stripeDonateTextView, venmoDonateCardView, venmoDonateTextView, visitWebsiteCardView,
          visitWebsiteTextView, websiteCardView, websiteTextView);
    }
    // Only reachable by a break. getResourceName expands the int id into its full resource name
    // for the message. The failure is an unchecked NullPointerException, so callers get no
    // compile-time prompt to handle it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
