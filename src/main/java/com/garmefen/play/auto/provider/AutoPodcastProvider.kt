/*
 * Interface for podcast lists shown in the car: favorites, recommendations, downloads, in-progress
 * listening and new episodes.
 */
package com.garmefen.play.auto.provider

import com.garmefen.play.auto.model.AutoItem

interface AutoPodcastProvider {
    suspend fun favoritePodcasts(): List<AutoItem>

    suspend fun recommendedPodcasts(): List<AutoItem>

    suspend fun downloadedEpisodes(): List<AutoItem>

    suspend fun continueListeningPodcasts(): List<AutoItem>

    suspend fun newEpisodes(): List<AutoItem>
}
