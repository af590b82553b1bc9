/*
 * Handles the continue button of a two-step picker that shares its Compose states and the activity
 * with this handler. Each call either rejects a selection that is too small, moves from the
 * stations step to the podcasts step, or ends the flow on the podcasts step. Step timing and
 * selection counts live on the activity. The stations branch therefore has to run first, because
 * it sets the podcasts start time and the station total that the final branch reads.
 */
package com.garmefen.play.ui.countryselector

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.statistics.v2.V2Analytics

internal class FavoritesSelectorActivityStationScreenContinueClick(
	private val activity: FavoritesSelectorActivity,
	private val selectedStations: MutableState<Set<Any>>,
	private val type: MutableState<Carousel.TypeEnum>,
	private val isLoading: MutableState<Boolean>,
	private val searchQuery: MutableState<String>,
	private val stations: MutableState<List<Any>>,
	private val isFinished: MutableState<Boolean>,
) : Function0<Unit> {
	override fun invoke() {
		// Below the activity's minimum, no state changes and no analytics are sent; only the toast
		// text depends on the current step.
		if (selectedStations.value.size < activity.MINIMUM_TO_SELECT) {
			val tipResId = if (type.value == Carousel.TypeEnum.STATIONS) {
				R.string.an_onboarding_stations_subtitle
			} else {
				R.string.an_onboarding_podcasts_subtitle
			}
			Toast.makeText(
				activity,
				StringsManager.getInstance().getString(tipResId),
				Toast.LENGTH_LONG
			).show()
			return
		}
		if (type.value == Carousel.TypeEnum.STATIONS) {
			// --- V2 Analytics: Stations step completed ---
			// Log search abandoned if user searched but never selected.
			if (activity.lastSearchQuery.isNotEmpty() && !activity.hasSelectedSearchResult) {
				V2Analytics.logSearchAbandoned()
			}

			// Elapsed milliseconds are divided by 1000 and truncated, so 2999 ms since the step
			// started gives 2 seconds.
			val stationsTimeSeconds = ((System.currentTimeMillis() - activity.stationsStepStartTimeMs) / 1000).toInt()
			activity.totalStationsSelected = selectedStations.value.size
			V2Analytics.logOnboardingStationsContinue(
				selectedCount = activity.totalStationsSelected,
				timeOnStepSeconds = stationsTimeSeconds
			)

			// Switching the type to channels and clearing the query, list and selection lets the
			// same screen start the podcasts step from scratch.
			isLoading.value = true
			type.value = Carousel.TypeEnum.CHANNELS
			searchQuery.value = ""
			stations.value = emptyList()
			selectedStations.value = mutableSetOf()
			// Reset search tracking for the podcasts step
			activity.lastSearchQuery = ""
			activity.hasSelectedSearchResult = false
			activity.lastSearchResultsCount = 0

			// --- V2 Analytics: Podcasts step start ---
			activity.podcastsStepStartTimeMs = System.currentTimeMillis()
			V2Analytics.logOnboardingScreenView(stepNumber = 3)
		} else {
			// --- V2 Analytics: Podcasts step completed + Onboarding completed ---
			val podcastsTimeSeconds = ((System.currentTimeMillis() - activity.podcastsStepStartTimeMs) / 1000).toInt()
			V2Analytics.logOnboardingPodcastsContinue(
				selectedCount = selectedStations.value.size,
				timeOnStepSeconds = podcastsTimeSeconds
			)

			// --- V2 Analytics: Onboarding fully completed ---
			val totalTimeSeconds = ((System.currentTimeMillis() - activity.onboardingStartTimeMs) / 1000).toInt()
			// Falls back to US when the profile has no country code.
			val countryCode = ProfileManager.getInstance().countryIso ?: "US"
			V2Analytics.logOnboardingCompleted(
				totalStationsSelected = activity.totalStationsSelected,
				totalPodcastsSelected = selectedStations.value.size,
				totalTimeSeconds = totalTimeSeconds,
				countryIso = countryCode
			)

			isFinished.value = true

			// Leaves the screen 2500 ms after the finished state is shown, and only if the
			// activity is still alive and not finishing by then.
			activity.tagsScrollView.postDelayed({
				if (!activity.isDestroyed && !activity.isFinishing) {
					activity.onBackPressed()
				}
			}, 2500)
		}
	}
}
