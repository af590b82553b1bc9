// Stand-in for the voice-ad SDK's requested ad type.
package com.pelrorio.adman;

public enum Type { VOICE }
