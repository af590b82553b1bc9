// Stand-in for the voice-ad SDK's VAST tracking dispatcher: what the SDK's players report to.
package com.pelrorio.vast;

import com.pelrorio.vast.model.VASTEvent;

public interface VASTDispatcher {
    void dispatch(VASTEvent event);

    void onProgress(int seconds);

    void onProgressPercent(int percent);
}
