/*
 * Shows a dialog that offers a rewarded ad before a stream plays, with an optional subscribe
 * button and a no-thanks path. The play button dismisses the dialog and hands the stream to the
 * ads manager. The no-thanks and close buttons share one listener: it switches the stream's url to
 * urlAdFull and plays the stream through the player manager, or only dismisses when urlAdFull is
 * empty. The subscribe button appears only for users without a subscription on a premium package,
 * and it starts the billing subscription flow. Each time the view is created, a popup view is
 * recorded in statistics.
 */
package com.garmefen.play.ui.rewarded

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources

/**
 * setStream must be called before the view is created. The play button does nothing without a stream,
 * and the stream is never restored after recreation.
 */
class RewardedAdsDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "RewardedAdsDialogFragment"
    }

    /**
     * This is the caller's object. The no-thanks and close paths overwrite its url field.
     */
    private var stream: StreamInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rewarded_ad_warning_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        // The dialog window is set to full width, with height fitting the content. The ?. chain
        // covers the case where no dialog exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sends the stream id, or null when no stream was set.
        StatisticsManager.getInstance().trackRewardPopupView(if (stream?.id != null) stream?.id else null)

        (view.findViewById(R.id.title) as TextView).text = StringsManager.getInstance().getString(R.string.an_watch_reward);

        (view.findViewById(R.id.play) as ImageView).setImageResource(R.drawable.play_reward);
        view.findViewById<View>(R.id.play).setOnClickListener {
            dismiss()
            // Without a stream, the play button only closes the dialog.
            stream?.let { AdsManager.getInstance().showRewardedVideo(it) }
        }

        // A null stream only logs and leaves the dialog open. An empty urlAdFull closes the dialog
        // and plays nothing.
        val listener = View.OnClickListener {
            if (stream != null) {
                dismiss();

                if (stream?.urlAdFull == null || stream?.urlAdFull.isNullOrEmpty()) return@OnClickListener

                // The replacement is permanent on the shared stream, so any later use of it sees
                // the urlAdFull value.
                stream!!.url = stream?.urlAdFull!!
                playStream()
            }  else {
                Log.e(TAG, "Couldn't play! Stream is null!")
            }
        }

        // Both conditions must hold for the subscribe button and the price line to appear.
        if (!ProfileManager.getInstance().isSubscribed() && ApplicationsManager.INSTANCE.isPremiumPackage()) {

            setupActionButton(view.findViewById(R.id.subscribe_include), R.string.an_subscribe_now_title, UIResources.getInstance().colorA, R.drawable.zn_ic_premium_star)
            view.findViewById<View>(R.id.subscribe_include).setOnClickListener(View.OnClickListener {
                StatisticsManager.getInstance().trackRewardSubscriptionPress()
                PlayBillingManager.getInstance().initSubscriptionFlow()

                dismiss()
            })

            (view.findViewById(R.id.get_unlimited_live_streaming) as TextView).text = StringsManager.getInstance().getString(R.string.an_unlimited_live_streaming).replace("%@", ProfileManager.getInstance().getProfilePaymentPrice(), false);

            view.findViewById<View>(R.id.get_unlimited_live_streaming).visibility = View.VISIBLE
        }

        (view.findViewById(R.id.no_thanks_button) as TextView).text = StringsManager.getInstance().getString(R.string.an_watch_rewad_exit)
        view.findViewById<View>(R.id.no_thanks_button).setOnClickListener(listener)
        view.findViewById<View>(R.id.no_thanks_layout).visibility = View.VISIBLE
        val noThanksDescription = StringsManager.getInstance().getString(R.string.an_watch_reward_exit_desc);
        // The description appears only when a urlAdFull exists and the description text is
        // non-empty.
        if (stream != null && !stream?.urlAdFull.isNullOrEmpty() && !noThanksDescription.isNullOrEmpty()) {
            view.findViewById<View>(R.id.no_thanks_description).visibility = View.VISIBLE
            (view.findViewById(R.id.no_thanks_description) as TextView).text = StringsManager.getInstance().getString(R.string.an_watch_reward_exit_desc)
        }

        (view.findViewById(R.id.or_label) as TextView).text = StringsManager.getInstance().getString(R.string.an_or);

        (view.findViewById(R.id.close) as ImageView).setColorFilter(UIResources.getInstance().colorT);
        // Closing takes the same path as no thanks, so it can also start playback.
        view.findViewById<View>(R.id.close).setOnClickListener(listener)
    }

    /**
     * super is not called, so the default fragment state saving is skipped as well.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally saves no state
    }

    fun setStream(stream: StreamInfo) {
        this.stream = stream
    }

    private fun playStream() {
        if (this.stream != null) {
            PlayerManager.getInstance().internalPlay(this.stream!!)
        } else {
            Log.e(TAG, "Couldn't play! Stream is null!")
        }
    }

    /**
     * Fills an included button layout: it makes the button visible, tints its background with
     * SRC_ATOP, and sets the icon and the title text from the strings manager.
     */
    private fun setupActionButton(button: View, textId: Int, bg: Int, iconId: Int) {
        val imageView: ImageView = button.findViewById(R.id.blend_cta);
        imageView.setImageResource(R.drawable.an_ic_ctl_blenders);

        button.visibility = View.VISIBLE

        if (button.background != null) {
            button.background.setColorFilter(bg, PorterDuff.Mode.SRC_ATOP);
        }

        (button.findViewById(R.id.icon_cta) as ImageView).setImageResource(iconId)
        (button.findViewById(R.id.title_cta) as TextView).text = StringsManager.getInstance().getString(textId)

    }
}
