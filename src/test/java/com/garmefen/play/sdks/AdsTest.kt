package com.garmefen.play.sdks

import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.interstitial.AdMobInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.PelrorioInterstitialAdsProvider
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.play
import com.garmefen.play.media.stopPlayback
import com.garmefen.play.model.AdConfig
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.sdks.SdkHelpers.stub
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.main.home.HomeFragment
import com.garmefen.play.ui.station.StationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The ad config from the API decides the slots and providers; the HOME MRec asks for a banner and collapses on
 * no fill; an interstitial is asked for on play and pause (its free time over), and the voice ad and the pre-roll
 * (whose ad tag the stand-in answers with no ad) on play, and with no fill playback goes on; a show list's
 * PROGRAM_LIST MRec asks and stays empty; the consent answer that the consent SDK stored is sent to the API.
 */
@RunWith(AppTestRunner::class)
class AdsTest {
    @After fun stop() = stopPlayback()

    private fun slots(v: View): List<ViewGroup> = (if (v.id == R.id.bannerContainer) listOf(v as ViewGroup) else emptyList()) +
        if (v is ViewGroup) (0 until v.childCount).flatMap { slots(v.getChildAt(it)) } else emptyList()

    private fun shownFragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.filter { it.view != null }.flatMap { listOf(it) + shownFragments(it.childFragmentManager) }

    @Test
    fun configBannerInterstitialAndConsent() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putLong("install_time", System.currentTimeMillis() - 2 * 86_400_000L) // installed two days ago
            .putString("IABTCF_TCString", "CPtestTCString").commit()
        val activity = startApp(returning = true).get()
        assertTrue(idleUntil(5) { AdsManager.getInstance().initialized })
        assertTrue(AdsManager.getInstance().hasBanner(AdConfig.PlacementEnum.HOME))

        fun slot(type: Class<out Fragment>): ViewGroup = shownFragments(activity.supportFragmentManager)
            .first { type.isInstance(it) }.requireView().findViewById(R.id.bannerContainer)
        val home = slot(HomeFragment::class.java)
        assertTrue(idleUntil(3) { home.childCount == 1 && home.visibility == View.GONE })
        assertTrue(idleUntil(5) { stub("state").contains("CPtestTCString") })

        val asked = { ShadowLog.getLogsForTag(AdMobInterstitialAdsProvider::class.java.name).count { it.msg.startsWith("Loading") } }
        val noVoiceAd = { ShadowLog.getLogsForTag(PelrorioInterstitialAdsProvider::class.java.name).count { it.msg == "onAdmanEvent: NONE" } }
        val before = asked()
        val voiceBefore = noVoiceAd()
        play("jazz-fm-live")
        assertTrue(asked() > before)
        assertTrue(noVoiceAd() > voiceBefore) // the voice ad, after the AdMob one's no fill, preloads and has none
        assertTrue(stub("state").contains("/vast/preroll")) // the pre-roll's ad tag was fetched; it had no ad
        assertTrue(PlayerManager.instance.isPlaying)
        val onPlay = asked()
        PlayerManager.instance.pause()
        assertTrue(idleUntil(2) { asked() > onPlay })

        // A station with no shows: its PROGRAM_LIST row asks for a banner, which stays empty.
        UIEventBus.getInstance().post(OpenStationEvent("samba-brasil"))
        assertTrue(idleUntil(5) {
            shownFragments(activity.supportFragmentManager).any { f -> f is StationFragment }
        })
        val programList = { slots(activity.window.decorView).filter { it !== home } }
        assertTrue(idleUntil(5) { programList().any { it.childCount == 1 && it.getChildAt(0).height == 0 } })
    }
}
