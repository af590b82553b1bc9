package com.garmefen.play.auto.provider

import com.garmefen.play.auto.model.AutoCategory
import com.garmefen.play.auto.model.AutoItem

/**
 * The shown implementation never throws. Failures and missing service both return empty lists.
 */
interface AutoCategoryProvider {
    /** Station genres for live radio. */
    suspend fun stationGenres(): List<AutoCategory>

    /** Stations within a specific genre. */
    suspend fun stationsForGenre(genreName: String): List<AutoItem>

    /** Podcast categories. */
    suspend fun podcastCategories(): List<AutoCategory>

    /** Podcasts within a specific category. */
    suspend fun podcastsForCategory(filterIds: List<String>): List<AutoItem>
}
