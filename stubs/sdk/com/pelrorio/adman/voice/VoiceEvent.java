// Stand-in for the voice-ad SDK's VoiceEvent: speech recognition updates and the answer's action.
package com.pelrorio.adman.voice;

import com.pelrorio.adman.event.EventType;

public class VoiceEvent {
    public static final EventType<Listener> TYPE = new EventType<>("VoiceEvent");

    public enum Type { UPDATE, RESPONSE }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }

    private final Type type;
    private final String transcript;
    private final String action;

    public VoiceEvent(Type type, String transcript, String action) {
        this.type = type;
        this.transcript = transcript;
        this.action = action;
    }

    public Type getType() {
        return type;
    }

    public String getTranscript() {
        return transcript;
    }

    public String getAction() {
        return action;
    }
}
