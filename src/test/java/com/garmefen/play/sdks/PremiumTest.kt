package com.garmefen.play.sdks

import android.view.View
import androidx.fragment.app.DialogFragment
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.DisplaySubscriptionDialogEvent
import com.garmefen.play.data.bus.ShowRewardedDialog
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.play
import com.garmefen.play.media.stopPlayback
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.rewarded.RewardedAdsDialogFragment
import com.garmefen.play.ui.subscribe.FreePlanExpiredDialogFragment
import com.garmefen.play.ui.subscribe.SubscribeDialogFragment
import io.realm.kotlin.ext.query
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The subscribe dialog's purchase goes to Play Billing, which can't connect here, so the user stays unpaid; the
 * free-plan and rewarded dialogs open on their events; a premium episode stops after its free seconds and opens the
 * subscribe dialog.
 */
@RunWith(AppTestRunner::class)
class PremiumTest {
    @After fun stop() = stopPlayback()

    private fun MainActivity.dialog(tag: String = "dialog"): DialogFragment? =
        supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

    @Test
    fun purchaseEndsUnpaidAndPremiumEpisodeStopsAfterFreeSeconds() {
        val activity = startApp(returning = true).get()
        UIEventBus.getInstance().post(SubscribeDialogEvent()) // what the player's remove-ads button posts
        assertTrue(idleUntil(3) { activity.dialog() is SubscribeDialogFragment && activity.dialog()!!.view != null })
        activity.dialog()!!.requireView().findViewById<View>(R.id.subscribe_card).performClick()
        idleUntil(3) { false }
        assertNull(shadowOf(activity).nextStartedActivity) // no purchase screen
        assertFalse(ProfileManager.getInstance().isSubscribed())
        activity.dialog()!!.dismiss()

        UIEventBus.getInstance().post(DisplaySubscriptionDialogEvent("paris-comedy", "Paris Comedy", "paris-comedy-2", ""))
        assertTrue(idleUntil(3) { activity.dialog() is FreePlanExpiredDialogFragment })
        activity.dialog()!!.dismiss()

        ChannelsManager.getInstance().refreshChannel("paris-comedy") // the podcast's episodes, as its page loads them
        val realm = RealmManager.instance.newRealmInstance()
        assertTrue(idleUntil(5) { realm.query<Stream>("id == $0", "paris-comedy-2").first().find() != null })
        val episode = realm.query<Stream>("id == $0", "paris-comedy-2").first().find()!!
        UIEventBus.getInstance().post(ShowRewardedDialog(StreamInfo(episode)))
        assertTrue(idleUntil(3) { activity.dialog("RewardedDialog") is RewardedAdsDialogFragment })
        activity.dialog("RewardedDialog")!!.dismiss()

        play("paris-comedy-2")
        PlayerManager.instance.seekTo(62) // the user drags the progress bar past the free minute
        assertTrue(idleUntil(8) { activity.dialog() is SubscribeDialogFragment })
        assertFalse(PlayerManager.instance.isPlaying)
    }
}
