package com.garmefen.play.ui.countryselector

import androidx.compose.runtime.MutableState
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2ScreenName

/**
 * Search query change callback handler
 */
internal class SearchQueryChangeHandler(
    private val activity: FavoritesSelectorActivity,
    private val searchQuery: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * Order matters: the start and abandon checks compare newQuery with the old searchQuery value,
     * which is overwritten only at the end.
     */
    override fun invoke(newQuery: String) {
        // Track search started (only when transitioning from empty to non-empty)
        if (newQuery.isNotEmpty() && searchQuery.value.isEmpty()) {
            V2Analytics.logSearchInitiated(V2ScreenName.ONBOARDING)
            activity.searchStartTimeMs = System.currentTimeMillis()
            activity.hasSelectedSearchResult = false
        }

        // Store last query
        if (newQuery.isNotEmpty() && newQuery != activity.lastSearchQuery) {
            activity.lastSearchQuery = newQuery
        }

        // Track search abandoned if query is cleared without selecting a result
        if (newQuery.isEmpty() && searchQuery.value.isNotEmpty() 
            && !activity.hasSelectedSearchResult && activity.lastSearchQuery.isNotEmpty()) {
            // Fires once when a non-empty query is cleared, and only if no result was picked since
            // the search started.
            V2Analytics.logSearchAbandoned()
            activity.lastSearchQuery = ""
        }

        searchQuery.value = newQuery

        // Clearing the query leaves isLoading unchanged.
        if (newQuery.isNotEmpty()) {
            // Show loading state immediately when typing starts
            isLoading.value = true
        }
    }
}
