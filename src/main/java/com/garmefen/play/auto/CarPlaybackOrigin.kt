package com.garmefen.play.auto

/**
 * Describes where a playback started from within the car UI.
 */
data class CarPlaybackOrigin(
    val sourceTab: String = "unknown",
    val sourceSection: String? = null,
    val sourceCategoryId: String? = null,
    val sourceCategoryName: String? = null,
    val positionIndex: Int? = null,
    val isDownloaded: Boolean = false,
)
