package com.garmefen.play.sdks

import android.preference.PreferenceManager
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.play
import com.garmefen.play.media.stopPlayback
import com.garmefen.play.sdks.SdkHelpers.startApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** J20: once its free time is over, the pre-roll (IMA, a VAST tag the stand-in has no ad for) runs to its no-fill end and the stream plays. */
@RunWith(AppTestRunner::class)
class PreRollTest {
    @After fun stop() = stopPlayback()

    @Test
    fun preRollWithNoAdEndsInPlayback() {
        ShadowLog.stream = System.out
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putLong("install_time", System.currentTimeMillis() - 4 * 86_400_000L).commit()
        startApp(returning = true)
        play("jazz-fm-live", "${TestServer.server.baseUrl()}live/jazz-fm", "Blue Note Jazz live")
        assertTrue(PlayerManager.instance.isPlaying)
    }
}
