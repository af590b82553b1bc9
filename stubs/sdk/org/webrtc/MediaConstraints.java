/*
 * Stand-in for WebRTC's org.webrtc.MediaConstraints (the native WebRTC stack is not served and is
 * a device stack). The app passes empty constraints only.
 */
package org.webrtc;

public class MediaConstraints {
}
