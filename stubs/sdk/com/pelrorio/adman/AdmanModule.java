// Stand-in for the voice-ad SDK's module type: what Adman.bindModule accepts (views, voice input).
package com.pelrorio.adman;

public interface AdmanModule {
}
