/*
 * Builds the full-screen subscription dialog that the free-plan fragments extend. It inflates one
 * shared layout, binds its views into nullable fields, fills them with localized strings and theme
 * colors, and wires the subscribe, close and do-it-later actions. Subclasses call
 * super.onViewCreated first, then override texts and visibility on the same view. While the view
 * exists, a UI bus subscription dismisses the dialog on HideSubscriptionDialogEvent, and
 * onDestroyView disposes of that subscription.
 */
package com.garmefen.play.ui.subscribe

import android.app.Dialog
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

import androidx.fragment.app.DialogFragment

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.bus.HideSubscriptionDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

open class SubscribeDialogFragment : DialogFragment() {

    /**
     * Uses the simple name of the runtime class, so each subclass logs under its own name.
     */
    val TAG: String = this.javaClass.simpleName

    /**
     * Created in onViewCreated and disposed in onDestroyView, so there is one subscription per
     * view.
     */
    var uiSubscription: Disposable? = null

    /**
     * Each view field stays null until bindViews runs, and also stays null if the layout lacks
     * that id, which is why the code uses ?. calls.
     */
    private var unlimited_streaming_description: TextView? = null
    private var agree_terms: TextView? = null
    private var free_station_link: TextView? = null
    private var title: TextView? = null
    private var subtitle: TextView? = null
    private var do_it_later_layout: View? = null
    private var do_it_later: TextView? = null
    private var header: View? = null
    private var close: ImageView? = null
    private var what_is_ctl: View? = null
    private var call_to_listen_card: View? = null
    private var subscribe_now_button: TextView? = null
    private var subscribe_card: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done right after the dialog is created.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // Stretches the window to fill the screen in both directions and paints it white
            // behind the layout.
            dialog.window!!.setLayout(width, height)

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.subscribe_dialog_view, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        // observeOn moves delivery to the main thread because dismiss changes the UI. Events of
        // other types are ignored, and errors are only logged.
        uiSubscription =
            UIEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { event ->
                        when (event) {
                            is HideSubscriptionDialogEvent -> {
                                dismiss()
                            }
                        }
                    },
                    { e -> Log.e(TAG, "Could not retrieve bus event", e) }
                )

        if (close != null) {
            close!!.setOnClickListener { dismiss() }
        }


        close?.setImageResource(UIResources.getInstance().getFullscreenDialogCloseImage())

        setupTermsAndConditions(view)

        //THEME
        applyTheme(view)

        //HEADER
        title?.text =
            StringsManager.getInstance().getString(R.string.an_subscribe_header_title)

        //FREE STATION
        free_station_link?.setText("");
        free_station_link?.setOnClickListener {  }

        //SUBTITLE
        subtitle?.text =
            StringsManager.getInstance().getString(R.string.an_subscribe_header_description)
                .replace("%@", ProfileManager.getInstance().getProfilePaymentPrice())


        // Hidden by default; FreePlanExpiredDialogFragment shows them again when CTL applies.
        what_is_ctl?.visibility = View.GONE
        call_to_listen_card?.visibility = View.GONE

        //SUBSCRIBE NOW BUTTON
        subscribe_now_button?.text =
            StringsManager.getInstance().getString(R.string.an_subscribe_now_title)

        //SUBSCRIBE NOW DESCRIPTION
        unlimited_streaming_description?.text =
            StringsManager.getInstance().getString(R.string.an_unlimited_live_streaming)
                .replace("%@", ProfileManager.getInstance().getProfilePaymentPrice())

        //DO IT LATER BUTTON
        setupDoItLaterButton(view);

        // Records the press on the PREMIUM screen, then hands off to PlayBillingManager. This
        // listener does not dismiss the dialog.
        subscribe_card?.setOnClickListener {
            StatisticsManager.getInstance().trackSubscriptionPress(Event.ScreenEnum.PREMIUM)
            PlayBillingManager.getInstance().initSubscriptionFlow()
        }
    }

    /**
     * Must run before the other setup steps, because applyTheme, setupTermsAndConditions and the
     * text assignments all go through these fields.
     */
    private fun bindViews(view: View) {
        unlimited_streaming_description =
            view.findViewById(R.id.unlimited_streaming_description)
        agree_terms = view.findViewById(R.id.agree_terms)
        free_station_link = view.findViewById(R.id.free_station_link);
        title = view.findViewById(R.id.title)
        subtitle = view.findViewById(R.id.subtitle)
        do_it_later_layout = view.findViewById(R.id.do_it_later_layout)
        do_it_later = view.findViewById(R.id.do_it_later)
        header = view.findViewById(R.id.header)
        close = view.findViewById(R.id.close)
        what_is_ctl = view.findViewById(R.id.what_is_ctl)
        call_to_listen_card = view.findViewById(R.id.call_to_listen_card)
        subscribe_now_button = view.findViewById(R.id.subscribe_now_button)
        subscribe_card = view.findViewById(R.id.subscribe_card)
    }

    /**
     * Builds HTML for the agreement text: the first %@ becomes the Privacy Policy link and every
     * later %@ becomes the Terms link. For example, "Accept %@ and %@" yields the privacy link,
     * then the terms link. Running the plain replace first would turn both tokens into the terms
     * link. LinkMovementMethod makes the anchors clickable.
     */
    private fun setupTermsAndConditions(view: View) {
        val privacyHref = "<br><a href=${
            StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url)
        }>Privacy Policy</a>"
        val termsHref =
            "<a href=${Common.getInstance().termsUrl}>Terms and Condition</a>"

        val agreeCommand = Regex("%@").replaceFirst(
            StringsManager.getInstance().getString(R.string.an_agree_terms_and_conditions),
            privacyHref
        )
            .replace("%@", termsHref)

        agree_terms?.text = Html.fromHtml(agreeCommand)

        agree_terms?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * All colors come from UIResources: the root view gets colorB1, and the do-it-later strip gets
     * colorB2.
     */
    private fun applyTheme(view: View) {
        unlimited_streaming_description?.setTextColor(UIResources.getInstance().colorG)

        agree_terms?.setTextColor(UIResources.getInstance().colorT)
        agree_terms?.setLinkTextColor(UIResources.getInstance().colorT)

        free_station_link?.setTextColor(UIResources.getInstance().colorT)

        view.setBackgroundColor(UIResources.getInstance().colorB1)

        title?.setTextColor(UIResources.getInstance().colorT)
        subtitle?.setTextColor(UIResources.getInstance().colorG)
        do_it_later_layout?.setBackgroundColor(UIResources.getInstance().colorB2)
        do_it_later?.setTextColor(UIResources.getInstance().colorT)

        header?.setBackgroundResource(UIResources.getInstance().getFullscreenDialogHeaderBgImage())
    }

    /**
     * Public so subclasses can call it. Each call makes the do-it-later card visible, so a caller
     * that wants the card hidden must hide it afterwards, as the CTL branch does.
     */
    fun setupDoItLaterButton(parent: View) {
        parent.findViewById<View>(R.id.do_it_later_card).visibility = View.VISIBLE
        parent.findViewById<View>(R.id.do_it_later_card).setOnClickListener {
            dismiss()
        }
        parent.findViewById<TextView>(R.id.do_it_later).text =
            StringsManager.getInstance().getString(R.string.an_i_will_do_it_later)
    }

    /**
     * Disposing before super stops bus events from reaching dismiss once the view is gone. Nulling
     * the field lets the next onViewCreated start fresh.
     */
    override fun onDestroyView() {
        uiSubscription?.dispose()
        uiSubscription = null
        super.onDestroyView()
    }
}
