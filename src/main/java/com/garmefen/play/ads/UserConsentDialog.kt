/*
 * Shows a full-screen consent dialog with a white background. Its main text embeds a learn-more
 * link, and its two buttons report the user's answer. The caller sets a listener with
 * setOnUserConsentListener before showing the dialog. onViewCreated then fills the texts and wires
 * the buttons, and each button passes true or false to the listener before dismissing.
 */
package com.garmefen.play.ads

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager

/**
 * Dialog asking the user for GDPR consent.
 */
class UserConsentDialog : DialogFragment() {

    /**
     * This is held only in memory, so a dialog recreated by the system has no listener and its
     * buttons only dismiss it.
     */
    private var listener: OnUserConsentListener? = null

    fun setOnUserConsentListener(listener: OnUserConsentListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_consent_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            // Setting the window size in onStart, once the dialog exists, makes it fill the screen
            // instead of wrapping its content.
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.getWindow()?.setLayout(width, height)

            dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tAnchor =
            "<a href=" + StringsManager.getInstance().getString(R.string.an_cfg_gdpr_faq) + ">"
        val closeTag = "</a>"
        val mFbPrivacyLink =
            tAnchor + StringsManager.getInstance().getString(R.string.an_learn_more) + closeTag

        // The %@ placeholder in the main text is replaced by the anchor. For example, "Read %@"
        // becomes "Read <a href=…>learn-more text</a>", which Html.fromHtml turns into a link
        // span.
        view.findViewById<TextView>(R.id.title).text = Html.fromHtml(
            StringsManager.getInstance()
                .getString(R.string.an_gdprform_maintxt)
                .replace("%@", mFbPrivacyLink)
        )
        // Without LinkMovementMethod the link is shown but does not respond to taps.
        view.findViewById<TextView>(R.id.title).movementMethod =
            LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.accept_button_txt).text =
            StringsManager.getInstance().getString(R.string.an_gdprform_accept)
        view.findViewById<TextView>(R.id.decline_button_txt).text =
            StringsManager.getInstance().getString(R.string.an_gdprform_noaccept)
        view.findViewById<TextView>(R.id.decline_text).text =
            StringsManager.getInstance().getString(R.string.an_gdprform_noaccept_desc)
        view.findViewById<View>(R.id.accept_button).setOnClickListener { v: View? ->
            listener?.onUserConsent(true)
            dismiss()
        }
        view.findViewById<View>(R.id.decline_button).setOnClickListener { v: View? ->
            listener?.onUserConsent(false)
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is intentionally not saved.
    }

    interface OnUserConsentListener {
        /**
         * This receives true from the accept button and false from the decline button.
         */
        fun onUserConsent(userContent: Boolean)
    }

    companion object {
        private const val TAG = "UserConsentDialog"
    }
}
