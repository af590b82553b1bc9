/*
 * Stand-in for the YouTube Android Player API's initialisation result (a jar no registry serves).
 * The stand-in fragment answers every initialisation with SERVICE_MISSING: there is no YouTube
 * service to play through.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
