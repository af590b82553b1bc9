/*
 * Holds station and show search results by category and turns them into the flat ExploreItem list
 * the adapter shows, where each non-empty section is a header followed by its items.
 * generateExploreItems chooses sections by filter. For ALL, the popular-station and popular-show
 * steps also collect country names, which customizeCountries turns into a country section at the
 * top, so that step must run last.
 */
package com.garmefen.play.ui.main.explore

import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.ui.CountryUtils

class SearchResourceItem(var country: String = "") {
    val stationsList = mutableListOf<Station>()
    val channelsList = mutableListOf<Channel>()

    val videoStationsList = mutableListOf<Station>()
    val videoChannelsList = mutableListOf<Channel>()

    val popularStations = mutableListOf<Station>()
    val popularChannels = mutableListOf<Channel>()

    fun generateExploreItems(filterContentType: FilterContentType): List<ExploreItem> {
        var exploreItems = mutableListOf<ExploreItem>()
        var countries: MutableList<String> = mutableListOf()

        // Any filter value not handled below yields an empty list.
        when (filterContentType) {
            FilterContentType.ALL -> {
                // All stations
                customizeExploreStationsList(exploreItems, stationsList, StringsManager.getInstance().getString(R.string.an_onboarding_stations_title))

                // Popular Stations
                customizePopularStations(countries, exploreItems)

                // All Shows
                customizeExploreChannelsList(exploreItems, channelsList, StringsManager.getInstance().getString(R.string.an_search_shows))

                // Popular Shows
                customizePopularShows(countries, exploreItems)

                // Countries
                customizeCountries(exploreItems, countries)
            }
            FilterContentType.STATIONS -> {
                // all Stations
                customizeExploreStationsList(exploreItems, stationsList, StringsManager.getInstance().getString(R.string.an_onboarding_stations_title))

            }
            FilterContentType.SHOWS -> {
                // all shows
                customizeExploreChannelsList(exploreItems, channelsList, StringsManager.getInstance().getString(R.string.an_search_shows))
            }
            FilterContentType.VIDEOS -> {
                // Video stations
                customizeExploreStationsList(exploreItems, videoStationsList, StringsManager.getInstance().getString(R.string.an_onboarding_stations_title))

                // Video Shows
                customizeExploreChannelsList(exploreItems, videoChannelsList, StringsManager.getInstance().getString(R.string.an_search_shows))
            }
            else -> {}
        }

        return exploreItems
    }

    private fun customizePopularStations(countries: MutableList<String>, exploreItems: MutableList<ExploreItem>) {
        // groupBy keeps countries in first-seen order and never produces an empty group, so
        // list.first() always exists and gives the group's country.
        val popularStationsByCountry = popularStations.groupBy { it.country }
        for (list in popularStationsByCountry.values) {
            val country = list.first().country
            countries.add(country)
            // The uppercased country replaces only the first %@ in the title, so country x gives a
            // header containing X.
            customizeExploreStationsList(exploreItems, list, StringsManager.getInstance().getString(R.string.an_search_popular_stations).replaceFirst("%@", list.first().country.uppercase()))
        }

    }

    private fun customizePopularShows(countries: MutableList<String>, exploreItems: MutableList<ExploreItem>) {
        val popularShowsByCountry = popularChannels.groupBy { it.station.country }
        for (list in popularShowsByCountry.values) {
            // A country already added by the popular-stations step is not added again, so it
            // appears once in the country section; the shows group is still added either way.
            if (!countries.contains(list.first().station.country)) {
                val country = list.first().station.country
                countries.add(country)
            }
            customizeExploreChannelsList(exploreItems, list, StringsManager.getInstance().getString(R.string.an_search_popular_shows).replaceFirst("%@", list.first().station.country.uppercase()))
        }
    }

    // Puts a countries header and at most three countries at the top of the list
    private fun customizeCountries(exploreItems: MutableList<ExploreItem>, countries: MutableList<String>) {
        // Without popular results there is no country section. Example: countries [A, B, C, D]
        // give the header at index 0 and A, B, C at 1, 2, 3, ahead of all earlier sections; D is
        // skipped because indexes above 2 return early.
        if (countries.isNotEmpty()) {
            exploreItems.add(0, ExploreHeader(StringsManager.getInstance().getString(R.string.an_countries)))
            countries.forEachIndexed { index, country ->
                if (index > 2) return@forEachIndexed

                val iso = CountryUtils.getIsoByName(country)
                val countryFlag = CountryUtils.getFlagByCountryName(country)
                exploreItems.add(index + 1, ExploreContentCountry(SearchCountryItem(country, iso, countryFlag)))
            }
        }
    }

    /**
     * An empty result list adds nothing, not even its header, so no view shows an empty section.
     */
    private fun customizeExploreStationsList(exploreItems: MutableList<ExploreItem>, results: List<Station>, title: String) {
        if (results.isEmpty()) return

        exploreItems.add(ExploreHeader(title))
        exploreItems.addAll(results.map { ExploreContentStation(it) }.toMutableList())
    }

    /**
     * Same as the stations version, but each Channel is wrapped in ExploreContentChannel.
     */
    private fun customizeExploreChannelsList(exploreItems: MutableList<ExploreItem>, results: List<Channel>, title: String) {
        if (results.isEmpty()) return

        exploreItems.add(ExploreHeader(title))
        exploreItems.addAll(results.map { ExploreContentChannel(it) }.toMutableList())

    }
}
