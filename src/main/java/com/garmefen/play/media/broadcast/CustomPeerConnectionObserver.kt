/*
 * Writes each ICE candidate's media ID and SDP line, and each ICE connection state change, to the
 * debug log.
 */
package com.garmefen.play.media.broadcast

import android.util.Log
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

/**
 * PeerConnection.Observer that logs every event; subclasses override the events they act on.
 */
open class CustomPeerConnectionObserver : PeerConnection.Observer {
    override fun onIceCandidate(iceCandidate: IceCandidate) {
        Log.d(TAG, "onIceCandidate ${iceCandidate.sdpMid} ${iceCandidate.sdp}")
    }

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        Log.d(TAG, "onIceConnectionChange $iceConnectionState")
    }

    companion object {
        /**
         * The fully qualified name of this class; because it sits in this class's companion,
         * subclasses log under the same tag.
         */
        private val TAG = CustomPeerConnectionObserver::class.java.name
    }
}
