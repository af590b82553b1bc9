package com.garmefen.play.sdks

import android.view.View
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.ui.main.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J20: the ad config from the API sets up the banner slots; the HOME MRec asks for a banner and collapses on no fill. */
@RunWith(AppTestRunner::class)
class AdsTest {

    @Test
    fun configFromApiAndHomeBannerCollapsesOnNoFill() {
        val activity = startApp().get()
        assertTrue(idleUntil(5) { AdsManager.getInstance().initialized })
        assertTrue(AdsManager.getInstance().hasBanner(AdConfig.PlacementEnum.HOME))
        val home = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<HomeFragment>().first { it.view != null }
        val container = home.requireView().findViewById<android.view.ViewGroup>(R.id.bannerContainer)
        assertTrue(idleUntil(3) { container.childCount == 1 && container.visibility == View.GONE })
        assertEquals(View.GONE, container.visibility)
    }
}
