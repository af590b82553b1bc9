/*
 * Open base type for items shown in explore search results.
 */
package com.garmefen.play.ui.main.explore

open class ExploreItem
