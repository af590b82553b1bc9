/*
 * Holds a module-internal reference to Station's liveStreams property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationLiveStreams = Station::liveStreams
