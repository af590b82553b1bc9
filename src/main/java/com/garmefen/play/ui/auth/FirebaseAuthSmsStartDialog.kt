/*
 * Shows a full-screen dialog that asks the user to verify a phone number by SMS through
 * FirebaseUI, offering an info notice, a continue button and a skip button with a limited number
 * of uses. onCreateView binds the views, fills their texts from StringsManager, wires the buttons,
 * reads the persisted skip counter and finally applies theme colours. Continue launches the
 * FirebaseUI sign-in activity, and onActivityResult records the outcome, saves the phone number on
 * success and dismisses the dialog. Cancelling the dialog finishes the hosting activity, while
 * skipping or succeeding only dismisses the dialog.
 */
package com.garmefen.play.ui.auth

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources

import org.jetbrains.anko.alert

class FirebaseAuthSmsStartDialog() : DialogFragment() {

    private val TAG = this.javaClass.simpleName
    private var continue_card: CardView? = null
    private var continue_textView: TextView? = null
    private var info_card: CardView? = null
    private var info_textView: TextView? = null
    private var title: TextView? = null
    private var subtitle: TextView? = null
    private var agreement: TextView? = null
    private var skip_card: CardView? = null
    private var skip_textView: TextView? = null
    private var image: ImageView? = null

    companion object {
        /**
         * Request code that onActivityResult matches to pick out the FirebaseUI sign-in result
         * from any other result delivered to this fragment.
         */
        private const val RC_SIGN_IN = 123
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here while the dialog is being created.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Sizing happens in onStart because the dialog window exists by then; matching the
            // parent in both directions and painting it white makes the dialog cover the whole
            // screen.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.sms_auth, container, false)
        bindViews(rootView)
        title?.text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_title)
        subtitle?.text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_message)
        // agreementUrl returns HTML anchors, and LinkMovementMethod on the next line is what makes
        // those links respond to taps.
        agreement?.text = Html.fromHtml(agreementUrl())
        agreement?.movementMethod = LinkMovementMethod.getInstance()
        info_textView?.text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_info_button_text)
        info_card?.setOnClickListener {
            rootView.context?.alert {
                positiveButton(StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_button_text)) {
                    it.dismiss()
                }
                title = StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_title)
                message = StringsManager.getInstance().getString(R.string.an_privacy_policy)
            }?.show()
        }
        // Both non-null assertions rely on the layout containing R.id.image; bindViews leaves the
        // field null otherwise and this line would throw.
        GlideManager.getGlide(image!!.context, R.mipmap.ic_launcher).into(image!!)
        StatisticsManager.getInstance().trackSmsAuthView()
        // With the phone builder as the only configured provider, the sign-in flow offers
        // phone-number verification alone.
        val providers: ArrayList<AuthUI.IdpConfig> = arrayListOf(AuthUI.IdpConfig.PhoneBuilder().build())
        continue_textView?.text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_continue_button_text)
        continue_card?.setOnClickListener {
            startActivityForResult(AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .build(), RC_SIGN_IN)
        }
        // The counter lives in shared preferences, so skips accumulate across launches; only the
        // skip button increments it.
        val key = "sms_auth_skip_counter"
        val skipcount = Common.getInstance().sharedPreferences.getInt(key, 0)
        if (ApplicationsManager.INSTANCE.countSkipExcedeed(skipcount)) {
            hideSkipButton(rootView)
        } else {
            // Remaining skips are the allowed count minus those used: with 3 allowed and 1 used
            // the label becomes "Skip (2) ", while zero or fewer leaves the plain label.
            val skip_cancel_count = ApplicationsManager.INSTANCE.smsSkippableCount() - skipcount
            var buttonText = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_skip_button_text)
            if (skip_cancel_count > 0) {
                buttonText = "$buttonText ($skip_cancel_count) "
            }
            skip_textView?.text = buttonText

            skip_card?.visibility = View.VISIBLE
            skip_card?.setOnClickListener {
                // Writes the value read when the view was created plus one, then closes the dialog
                // without finishing the activity.
                Common.getInstance().sharedPreferences.edit().putInt(key, skipcount + 1).apply()
                StatisticsManager.getInstance().trackSmsAuthCancel()
                closeDialog()
            }
        }
        applyTheme(rootView)
        return rootView
    }

    private fun bindViews(view: View?) {
        continue_card = view?.findViewById(R.id.continue_card)
        continue_textView = view?.findViewById(R.id.continue_textView)
        info_card = view?.findViewById(R.id.info_card)
        info_textView = view?.findViewById(R.id.info_textView)
        title = view?.findViewById(R.id.title)
        subtitle = view?.findViewById(R.id.subtitle)
        agreement = view?.findViewById(R.id.agreement)
        skip_card = view?.findViewById(R.id.skip_card)
        skip_textView = view?.findViewById(R.id.skip_textView)
        image = view?.findViewById(R.id.image)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as the user backing out of the sign-in screen, only logs and
        // tracks the error and leaves this dialog open so the user can try again or skip; the
        // response and its error are read null-safely.
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == Activity.RESULT_OK) {
                StatisticsManager.getInstance().trackSmsAuthOK()
                ProfileManager.getInstance().updateProfileWithPhoneNumber(response?.phoneNumber)
                closeDialog()
            } else {
                Log.e(TAG, "Sign in has failed", response?.error)
                StatisticsManager.getInstance().trackSmsAuthError("AuthError", response?.error?.message)
            }
        }
    }

    /**
     * Back press or a touch outside cancels the dialog, and this finishes the whole host activity,
     * unlike success or skip, which call dismiss.
     */
    override fun onCancel(dialog: DialogInterface) {
        activity.finish()
    }

    private fun closeDialog() {
        dismiss()
    }

    private fun hideSkipButton(view: View) {
        skip_card?.visibility = View.GONE
    }

    // The first "%@" becomes the privacy policy link, every remaining one the terms link.
    private fun agreementUrl(): String {
        // Example: a template "Accept %@ and %@" becomes "Accept <privacy link> and <terms link>";
        // the regex matches "%@" literally because neither character is special.
        val privacyurl = "<a href=${Common.getInstance().privacyPolicyUrl}>Privacy Policy</a>"
        val termsUrl = "<a href=${Common.getInstance().termsUrl}>Terms and Condition</a>"
        var agreement = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_agreement)
        agreement = Regex("%@").replaceFirst(agreement, privacyurl)
        return agreement.replace(oldValue = "%@", newValue = termsUrl)
    }

    /**
     * Mixes UIResources theme colours with fixed colour resources; it runs last in onCreateView,
     * after the skip card's visibility has been set.
     */
    private fun applyTheme(view: View) {
        view.setBackgroundColor(UIResources.getInstance().colorB1);
        continue_card?.setCardBackgroundColor(UIResources.getInstance().colorA);
        continue_textView?.setTextColor(resources.getColor(R.color.zn_light_background_2));
        info_card?.setCardBackgroundColor(resources.getColor(R.color.zn_auth_sms_info_bg_color));
        title?.setTextColor(UIResources.getInstance().colorT);
        subtitle?.setTextColor(UIResources.getInstance().colorG);
        agreement?.setTextColor(UIResources.getInstance().colorT);
        skip_card?.setCardBackgroundColor(UIResources.getInstance().colorS);
        skip_textView?.setTextColor(UIResources.getInstance().colorT);
    }
}
