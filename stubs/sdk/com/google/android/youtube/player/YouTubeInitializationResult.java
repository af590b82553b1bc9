/*
 * Stand-in for the YouTube Android Player API's initialisation result (a jar no registry serves).
 * The stand-in fragment never fails to initialise, so no value is ever handed out.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
