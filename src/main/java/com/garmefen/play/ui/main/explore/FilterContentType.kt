/*
 * Content filters matching the explore search tabs by position.
 */
package com.garmefen.play.ui.main.explore

enum class FilterContentType {
    ALL, STATIONS, SHOWS, VIDEOS
}
