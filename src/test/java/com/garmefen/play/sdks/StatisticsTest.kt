package com.garmefen.play.sdks

import com.garmefen.play.AppTestRunner
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.sdks.SdkHelpers.stub
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J21: the first-party events that the app's start records are queued in Realm and uploaded to the API in a batch. */
@RunWith(AppTestRunner::class)
class StatisticsTest {

    @Test
    fun startEventsAreUploadedInABatch() {
        startApp()
        // The first upload runs 10 s after the statistics start.
        assertTrue(idleUntil(20) { !stub("statistics").replace(Regex("\\s"), "").contains("\"count\":0") })
        assertTrue(stub("statistics").contains("\"type\""))
    }
}
