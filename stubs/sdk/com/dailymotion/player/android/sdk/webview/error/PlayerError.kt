/*
 * Stand-in for the Dailymotion SDK's player error (the SDK is not served by any registry). The
 * stand-in player never fails, so nothing creates one.
 */
package com.dailymotion.player.android.sdk.webview.error

class PlayerError(val code: String, val title: String, val message: String)
