/*
 * Shows the subscribe dialog after the free plan has run out. newInstance stores the station id,
 * name, stream id and phone in the arguments bundle, and onViewCreated reads them back after the
 * base class has built the shared screen. When the device qualifies, the dialog offers
 * call-to-listen (CTL), which posts a CTLEvent on the UI bus and closes the dialog. Otherwise it
 * offers the do-it-later option. Each showing is reported to StatisticsManager with the stream id.
 */
package com.garmefen.play.ui.subscribe

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garmefen.play.R
import com.garmefen.play.data.bus.CTLEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager

class FreePlanExpiredDialogFragment : SubscribeDialogFragment() {

    companion object {
        /**
         * The keys written here, including the dotted station.name key, must match the ones read
         * in onViewCreated, which needs all four values.
         */
        fun newInstance(
            stationId: String,
            stationName: String,
            streamId: String,
            phone: String
        ): FreePlanExpiredDialogFragment {

            return FreePlanExpiredDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("station_id", stationId)
                    putString("station.name", stationName)
                    putString("stream_id", streamId)
                    putString("phone", phone)
                }
            }
        }
    }

    private lateinit var stationId: String
    private lateinit var stationName: String
    private lateinit var streamId: String
    private lateinit var phone: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each !! throws if the fragment was created without newInstance, because the keys are
        // then absent.
        stationId = arguments?.getString("station_id")!!
        streamId = arguments?.getString("stream_id")!!
        phone = arguments?.getString("phone")!!
        stationName = arguments?.getString("station.name")!!

        view.findViewById<TextView>(R.id.title).text =
            StringsManager.getInstance().getString(R.string.an_free_plan_expired_title)

        view.findViewById<TextView>(R.id.title).text = ""
        view.findViewById<TextView>(R.id.call_to_listen_button).text = StringsManager.getInstance().getString(R.string.an_call_to_listen_option)
        view.findViewById<TextView>(R.id.what_is_ctl).text = StringsManager.getInstance().getString(R.string.an_what_is_ctl_title)


        //SUBTITLE
        if (isEligibleForCtl()) {
            view.findViewById<TextView>(R.id.subtitle).text =
                StringsManager.getInstance()
                    .getString(R.string.an_free_plan_expired_description)
                    .replace("%@", ProfileManager.getInstance().getProfilePaymentPrice())

            view.findViewById<View>(R.id.what_is_ctl).visibility = View.VISIBLE
            view.findViewById<View>(R.id.what_is_ctl).setOnClickListener {

                // Opens a plain AlertDialog that explains CTL; its OK button only dismisses that
                // alert.
                with(AlertDialog.Builder(context))
                {
                    setMessage( StringsManager.getInstance().getString(R.string.an_what_is_ctl_content))
                    setPositiveButton( StringsManager.getInstance().getString(R.string.an_ok))
                    { dialog, which ->
                        dialog.dismiss()
                    }
                    create().show()
                }
            }

            view.findViewById<View>(R.id.call_to_listen_card).visibility = View.VISIBLE
            // This must come after super.onViewCreated, whose setupDoItLaterButton call made the
            // card visible, so that CTL replaces the do-it-later option in this branch.
            view.findViewById<View>(R.id.do_it_later_card).visibility = View.GONE
            view.findViewById<View>(R.id.call_to_listen_card)
                .setOnClickListener {
                    // Records the press, posts the CTLEvent with the station id and phone, updates
                    // the stream's playing time and then closes this dialog.
                    StatisticsManager.getInstance().trackCTLPress(stationId, stationName, Event.ScreenEnum.PREMIUM,phone)
                    UIEventBus.getInstance().post(CTLEvent(stationId, phone))
                    StreamsManager.getInstance().updateStreamPlayingTime(streamId)
                    dismiss()
                }

        } else {
            view.findViewById<TextView>(R.id.subtitle).text =
                StringsManager.getInstance()
                    .getString(R.string.an_free_plan_expired_description_noctl)


            view.findViewById<View>(R.id.what_is_ctl).visibility = View.GONE
            view.findViewById<View>(R.id.call_to_listen_card).visibility = View.GONE
            view.findViewById<View>(R.id.do_it_later_card).visibility = View.VISIBLE

            //DO IT LATER BUTTON
            setupDoItLaterButton(view)
        }

        StatisticsManager.getInstance().trackPremiumDialog(streamId)
    }


    /**
     * Returns true only when a phone number was passed and the isTablet resource is false. For
     * example, an empty phone or a tablet falls back to the no-CTL text.
     */
    private fun isEligibleForCtl(): Boolean {
        return phone.isNotEmpty() && !resources.getBoolean(R.bool.isTablet)
    }
}
