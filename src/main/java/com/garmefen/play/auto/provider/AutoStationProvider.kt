/*
 * Interface for live-station lists shown in the car: favorites, top, recommended and recently
 * played stations.
 */
package com.garmefen.play.auto.provider

import com.garmefen.play.auto.model.AutoItem

interface AutoStationProvider {
    suspend fun favoriteStations(): List<AutoItem>

    suspend fun topStations(): List<AutoItem>

    suspend fun recommendedStations(): List<AutoItem>

    suspend fun continueListeningLive(): List<AutoItem>
}
