// Stand-in for the voice-ad SDK's ad server region.
package com.pelrorio.adman;

public enum Region { GLOBAL }
