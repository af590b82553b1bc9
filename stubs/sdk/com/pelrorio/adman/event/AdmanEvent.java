// Stand-in for the voice-ad SDK's AdmanEvent: the ad's life-cycle steps.
package com.pelrorio.adman.event;

public class AdmanEvent {
    public static final EventType<Listener> TYPE = new EventType<>("AdmanEvent");

    public enum Type { PREPARE, READY, NONE, FAILED, STARTED, SKIPPED, COMPLETED }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
