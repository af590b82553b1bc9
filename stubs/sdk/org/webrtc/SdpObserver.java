/*
 * Stand-in for WebRTC's org.webrtc.SdpObserver (the native WebRTC stack is not served and is a
 * device stack): the callbacks of creating and setting a session description.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
