/*
 * Stand-in for WebRTC's org.webrtc.IceCandidate (the native WebRTC stack is not served and is a
 * device stack): one ICE candidate line and the media section it belongs to.
 */
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
