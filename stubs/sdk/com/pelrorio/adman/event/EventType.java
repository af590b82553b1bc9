// Stand-in for the voice-ad SDK's event type key: names an event kind and the listener it calls.
package com.pelrorio.adman.event;

public final class EventType<L> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
