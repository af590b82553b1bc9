package com.garmefen.play.ui.main.explore

/**
 * Section title row of the explore and search result lists.
 */
class ExploreHeader(val title: String) : ExploreItem()
