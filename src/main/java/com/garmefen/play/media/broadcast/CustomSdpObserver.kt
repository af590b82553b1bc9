/*
 * Logs successful creation and setting of session descriptions at debug level, and failures with
 * their error text at error level.
 */
package com.garmefen.play.media.broadcast

import android.util.Log
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * SdpObserver that logs every outcome; subclasses override the steps they continue from.
 */
open class CustomSdpObserver : SdpObserver {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        // Only the description's type is logged, not its SDP text.
        Log.d(TAG, "onCreateSuccess ${sessionDescription.type}")
    }

    override fun onSetSuccess() {
        Log.d(TAG, "onSetSuccess")
    }

    override fun onCreateFailure(error: String) {
        Log.e(TAG, "onCreateFailure $error")
    }

    override fun onSetFailure(error: String) {
        Log.e(TAG, "onSetFailure $error")
    }

    companion object {
        private val TAG = CustomSdpObserver::class.java.name
    }
}
