/*
 * Holds a module-internal reference to Station's recommendedOrder property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationRecommendedOrder = Station::recommendedOrder
