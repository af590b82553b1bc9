/*
 * Stand-in for WebRTC's org.webrtc.AudioTrack (the native WebRTC stack is not served and is a
 * device stack): a named audio track over a source; it carries no audio.
 */
package org.webrtc;

public class AudioTrack {
    private final String id;
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        this.id = id;
        this.source = source;
    }

    public String id() {
        return id;
    }
}
