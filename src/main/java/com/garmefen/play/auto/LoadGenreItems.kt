package com.garmefen.play.auto

import android.support.v4.media.MediaBrowserCompat

/** Loads the stations available for the requested music genre. */
internal suspend fun AutoBrowseService.loadGenreItems(parentId: String): List<MediaBrowserCompat.MediaItem> {
    val genreId = parentId.removePrefix("genre:")
    return categoryProvider!!
        .stationsForGenre(genreId)
        .map { it.toPlayable() }
}
