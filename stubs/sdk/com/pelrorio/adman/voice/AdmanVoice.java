// Stand-in for the voice-ad SDK's voice module (speech answers to a voice ad). No voice ad ever
// plays with the stand-in Adman, so it never listens.
package com.pelrorio.adman.voice;

import android.content.Context;

import com.pelrorio.adman.AdmanModule;

public class AdmanVoice implements AdmanModule {
    private final Context context;

    public AdmanVoice(Context context) {
        this.context = context;
    }
}
