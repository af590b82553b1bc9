/*
 * Shows the free-plan reminder version of the subscribe dialog. The base class builds the shared
 * screen first. This subclass then puts the days remaining into the title, swaps in the reminder
 * subtitle and hides both call-to-listen views.
 */
package com.garmefen.play.ui.subscribe

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager

class FreePlanAboutToExpireDialogFragment : SubscribeDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every %@ in the localized title is replaced with the day count from ProfileManager.
        view.findViewById<TextView>(R.id.title).text =
            StringsManager.getInstance().getString(R.string.an_free_plan_info_title).replace(
                "%@",
                ProfileManager.getInstance().getDaysUntilFreePlanExpires().toString()
            )

        //SUBTITLE
        view.findViewById<TextView>(R.id.subtitle).text =
            StringsManager.getInstance()
                .getString(R.string.an_free_plan_info_description)

        //DO IT LATER BUTTON
        setupDoItLaterButton(view)

        view.findViewById<View>(R.id.what_is_ctl).visibility = View.GONE
        view.findViewById<View>(R.id.call_to_listen_card).visibility = View.GONE
    }
}
