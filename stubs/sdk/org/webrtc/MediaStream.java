/*
 * Stand-in for WebRTC's org.webrtc.MediaStream (the native WebRTC stack is not served and is a
 * device stack): a named group of audio tracks.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }
}
