/*
 * Sends app events to Firebase Analytics. The constructor gets the analytics instance and times
 * that step with Profiler. View events set the current screen on the activity given through
 * setCurrentActivity. Player and action events are logged as bundles holding an item id, name,
 * category and a long value. Player events go through the four-argument trackActionEvent, so both
 * kinds of logged bundle share the same layout.
 */
package com.garmefen.play.statistics

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.garmefen.play.Profiler
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.model.Event

class FirebaseStatistics(context: com.garmefen.play.Application) {
    private var currentActivity: AppCompatActivity? = null
    private var analytics: FirebaseAnalytics? = null

    /**
     * Must be set before view events have any effect; while it is null, trackView does nothing.
     */
    fun setCurrentActivity(activity: AppCompatActivity?) {
        this.currentActivity = activity
    }

    init {
        Profiler.getInstance().start(TAG + ":" + "init")
        this.analytics = FirebaseAnalytics.getInstance(context)
        Profiler.getInstance().end(TAG + ":" + "init")
    }

    fun trackViewEvent(event: Event.NameEnum, itemId: String?) {
        val id = itemId ?: ""
        trackView(event.name, id)
    }

    fun trackPlayerEvent(event: StreamEvent, duration: Long?) {
        // For example, a live stream named News that was paused gives category Player_paused and
        // label Live-News; a null stream gives the label Rec-null.
        val type = if ((event.stream != null && event.stream!!.live)) "Live" else "Rec"
        val name = type + "-" + event.stream?.name
        val state = event.state.name.lowercase()
        trackActionEvent("Player_$state", event.stream?.stationName, name, duration)
    }

    /**
     * The enum name is both the event name and the category, and the value is always zero.
     */
    fun trackActionEvent(event: Event.NameEnum, action: String?, label: String?) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, event.name)
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 0L)
        analytics?.logEvent(event.name, bundle)
    }

    fun trackActionEvent(
        category: String,
        action: String?,
        label: String?,
        value: Long?
    ) {
        // A null value is logged as 0.
        val v = value ?: 0L
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        bundle.putLong(FirebaseAnalytics.Param.VALUE, v)

        analytics?.logEvent(category, bundle)
    }

    /**
     * Sets the screen through the current activity; nothing is logged as an event here.
     */
    private fun trackView(screen: String, id: String) {
        if (currentActivity == null) return
        analytics?.setCurrentScreen(currentActivity as Activity, screen, null)
    }

    companion object {
        private const val TAG: String = "FirebaseStatistics"
    }
}
