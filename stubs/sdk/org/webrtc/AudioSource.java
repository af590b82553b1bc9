/*
 * Stand-in for WebRTC's org.webrtc.AudioSource (the native WebRTC stack is not served and is a
 * device stack): a microphone source that captures nothing here.
 */
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
