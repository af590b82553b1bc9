/*
 * Stand-in for WebRTC's org.webrtc.PeerConnection (the native WebRTC stack is not served and is a
 * device stack). It does the signalling half only, at once on the calling thread: createOffer
 * writes an audio offer SDP from the tracks added, setLocalDescription takes it and then reports
 * one host candidate per media section, setRemoteDescription takes the answer and addIceCandidate
 * the other side's candidates. No ICE checks run and no media moves, so it reports no connection
 * state.
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState { DISCONNECTED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Observer observer;
    private final List<MediaStream> streams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String iceUfrag = token(4);
    private final String icePwd = token(22);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean disposed;

    /**
     * The ICE servers are ignored here, while WebRTC gathers STUN and TURN candidates through
     * them, so this stub never reports server-reflexive or relay candidates.
     */
    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return !disposed && streams.add(stream);
    }

    /**
     * The constraints are ignored in this stub.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (disposed) {
            sdpObserver.onCreateFailure("PeerConnection is disposed");
            return;
        }
        StringBuilder head = new StringBuilder("v=0\r\no=- ").append(Math.abs(RANDOM.nextLong()))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        StringBuilder media = new StringBuilder();
        List<String> mids = new ArrayList<>();
        StringBuilder msids = new StringBuilder();
        for (MediaStream stream : streams) {
            msids.append(' ').append(stream.id);
            for (AudioTrack track : stream.audioTracks) {
                String mid = mids.isEmpty() ? "audio" : "audio" + mids.size();
                mids.add(mid);
                media.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n")
                        .append("a=ice-ufrag:").append(iceUfrag).append("\r\na=ice-pwd:").append(icePwd)
                        .append("\r\na=ice-options:trickle\r\na=setup:actpass\r\na=mid:").append(mid)
                        .append("\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\n")
                        .append("a=fmtp:111 minptime=10;useinbandfec=1\r\na=ssrc:")
                        .append(RANDOM.nextInt() & 0x7fffffff).append(" msid:").append(stream.id)
                        .append(' ').append(track.id()).append("\r\n");
            }
        }
        if (!mids.isEmpty()) {
            head.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
        }
        head.append("a=msid-semantic: WMS").append(msids).append("\r\n");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, head.append(media).toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Unlike WebRTC, which also takes a local answer after a remote offer, this stub accepts
        // only a local offer.
        if (disposed || sdp.type != SessionDescription.Type.OFFER) {
            sdpObserver.onSetFailure("Only a local offer can be set");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        // Gathering: one host candidate per media section, on the discard port (no media).
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                observer.onIceCandidate(new IceCandidate(line.substring(6), index++,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host ufrag " + iceUfrag));
            }
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Unlike WebRTC, this stub refuses a remote offer: only an answer, set after the local
        // offer, is accepted.
        if (disposed || localDescription == null || sdp.type != SessionDescription.Type.ANSWER) {
            sdpObserver.onSetFailure("An answer is expected after the local offer");
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return !disposed && remoteDescription != null && remoteCandidates.add(candidate);
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return remoteCandidates.removeAll(Arrays.asList(candidates));
    }

    public void dispose() {
        disposed = true;
        streams.clear();
        remoteCandidates.clear();
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return out.toString();
    }
}
