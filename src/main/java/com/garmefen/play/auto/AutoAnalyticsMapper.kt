/*
 * Maps media-browser node ids and media ids to fixed analytics labels for tabs, sections, item
 * kinds, stream kinds and explore groups. Each function is a stateless string match on exact ids
 * or prefixes, so calls can happen in any order. Unmatched input yields "unknown", "mixed", null
 * or the id itself, depending on the function.
 */
package com.garmefen.play.auto

object AutoAnalyticsMapper {

    fun getTabName(parentId: String): String = when {
        // This is checked before the lib/ prefix below, so the two favorites lists count as home:
        // "lib/fav_stations" gives "home" while "lib/recent" gives "library".
        parentId == "tab_home"
                || parentId.startsWith("home/")
                || parentId == "lib/fav_stations"
                || parentId == "lib/fav_podcasts" -> "home"
        parentId == "tab_library" || parentId.startsWith("lib/") -> "library"
        parentId == "tab_explore"
                || parentId.startsWith("explore/")
                || parentId.startsWith("genre:")
                || parentId.startsWith("category:") -> "explore"
        else -> "unknown"
    }

    /**
     * Returns the id itself only for the three tab roots; any child node such as
     * "home/recommended" gives null.
     */
    fun tabNodeId(parentId: String): String? = when (parentId) {
        "tab_home",
        "tab_library",
        "tab_explore" -> parentId
        else -> null
    }

    fun tabNodeToName(nodeId: String): String = when (nodeId) {
        "tab_home" -> "home"
        "tab_library" -> "library"
        "tab_explore" -> "explore"
        else -> "unknown"
    }

    fun getCanonicalSectionName(parentId: String): String? = when (parentId) {
        "home/recommended" -> "recommended_stations"
        "lib/fav_stations" -> "favorite_stations"
        "home/top_podcasts" -> "recommended_podcasts"
        "explore/categories" -> "podcast_categories"
        "lib/downloads" -> "downloads"
        "home/top_stations" -> "top_stations"
        "lib/recent" -> "continue_listening_live"
        "home/new_episodes" -> "new_episodes"
        "explore/genres" -> "station_categories"
        "lib/fav_podcasts" -> "favorite_podcasts"
        else -> null
    }

    /**
     * Unlisted ids fall through as their own title, so "lib/other" is shown as "lib/other".
     */
    fun getSectionTitle(parentId: String): String = when (parentId) {
        "home/recommended" -> "Recommended Stations"
        "lib/fav_stations" -> "Favorite Stations"
        "home/top_podcasts" -> "Top Podcasts"
        "explore/categories" -> "Podcasts"
        "lib/downloads" -> "Downloads"
        "home/top_stations" -> "Top Stations"
        "lib/recent" -> "Recently Listened"
        "home/new_episodes" -> "New Episodes"
        "explore/genres" -> "Radio Stations"
        "lib/fav_podcasts" -> "Favorite Podcasts"
        else -> parentId
    }

    /**
     * Ids outside the nine listed sections report "mixed", not "unknown".
     */
    fun getSectionContentType(parentId: String): String = when (parentId) {
        "home/recommended",
        "home/top_stations",
        "lib/fav_stations",
        "explore/genres" -> "station"
        "home/top_podcasts",
        "explore/categories",
        "lib/fav_podcasts" -> "podcast"
        "home/new_episodes",
        "lib/downloads" -> "episode"
        else -> "mixed"
    }

    fun getItemType(mediaId: String): String = when {
        mediaId.startsWith("station:") -> "station"
        mediaId.startsWith("podcast:") -> "podcast"
        mediaId.startsWith("episode:") -> "episode"
        // Genre and category ids both collapse into the single "category" type.
        mediaId.startsWith("genre:") || mediaId.startsWith("category:") -> "category"
        else -> "unknown"
    }

    /**
     * Any id without the station: prefix counts as "podcast", even an unrecognised one.
     */
    fun getStreamType(mediaId: String): String =
        if (mediaId.startsWith("station:")) "live" else "podcast"

    fun getExploreGroup(parentId: String): String = when {
        parentId.startsWith("genre:") || parentId == "explore/genres" -> "stations"
        parentId.startsWith("category:") || parentId == "explore/categories" -> "podcasts"
        else -> "unknown"
    }

    /**
     * Unlike getExploreGroup, this accepts only the two exact section ids, so "genre:rock" gives
     * "unknown" here.
     */
    fun getExploreGroupForSection(sectionParent: String): String = when (sectionParent) {
        "explore/genres" -> "stations"
        "explore/categories" -> "podcasts"
        else -> "unknown"
    }
}
