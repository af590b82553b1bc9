// Stand-in for the voice-ad SDK's Adman (the renamed com.pelrorio.adman; its binary is not in the
// tree). No ad server can be reached here: preload always answers "no ad" (AdmanEvent.Type.NONE)
// to the listeners, on the main looper, and play has nothing to play.
package com.pelrorio.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrorio.adman.event.AdmanEvent;
import com.pelrorio.adman.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class Adman {
    private final Context context;
    private final AdmanRequest request;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final List<AdmanModule> modules = new ArrayList<>();

    public Adman(Context context, AdmanRequest request) {
        this.context = context;
        this.request = request;
    }

    public void bindModule(AdmanModule module) {
        modules.add(module);
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdmanEvent event = new AdmanEvent(AdmanEvent.Type.NONE);
            for (AdmanEvent.Listener listener : dispatcher.getListeners(AdmanEvent.TYPE)) listener.onAdmanEvent(event);
        });
    }

    public void sendCanShow() {
    }

    public void play() {
    }

    public boolean isPlaying() {
        return false;
    }
}
