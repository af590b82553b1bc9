package com.garmefen.play.sdks

import android.view.View
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.media.play
import com.garmefen.play.media.stopPlayback
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.sdks.SdkHelpers.stub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The first-party events of the start and of a play are queued in Realm and uploaded to the API in a batch; a
 * like in the player reaches the API.
 */
@RunWith(AppTestRunner::class)
class StatisticsTest {
    @After fun stop() = stopPlayback()

    @Test
    fun playEventsUploadedInABatchAndLikeSent() {
        val activity = startApp(returning = true).get()
        play("jazz-fm-live")
        idleUntil(3) { false }
        activity.findViewById<View>(R.id.likeLayout).performClick() // jazz-fm takes content ratings
        // The first upload runs 10 s after the statistics start.
        assertTrue(idleUntil(25) { stub("statistics").contains("\"name\":\"PLAY\",\"type\":\"PLAYER\",\"stationId\":\"jazz-fm\"") })
        val received = stub("statistics")
        assertTrue(received.contains("\"name\":\"HOME\",\"type\":\"VIEW\""))
        assertTrue(received.contains("\"contentRatings\":[{\"value\":\"LIKE\",\"stationId\":\"jazz-fm\""))
    }
}
