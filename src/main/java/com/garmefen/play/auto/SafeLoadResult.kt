package com.garmefen.play.auto

import android.support.v4.media.MediaBrowserCompat

import kotlinx.coroutines.CoroutineScope

/** Runs a suspending browse loader within the given coroutine scope and returns its items. */
internal suspend fun CoroutineScope.safeLoadResult(
    block: suspend () -> List<MediaBrowserCompat.MediaItem>
): List<MediaBrowserCompat.MediaItem> {
    return block()
}
