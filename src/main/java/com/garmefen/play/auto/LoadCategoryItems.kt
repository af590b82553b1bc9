package com.garmefen.play.auto

import android.support.v4.media.MediaBrowserCompat

/** Loads the podcasts available for the requested category path. */
internal suspend fun AutoBrowseService.loadCategoryItems(parentId: String): List<MediaBrowserCompat.MediaItem> {
    val categoryIds = parentId.removePrefix("category:").split(",")
    return categoryProvider!!
        .podcastsForCategory(categoryIds)
        .map { it.toPlayable() }
}
