/*
 * Holds a module-internal reference to Station's sponsored property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationSponsored = Station::sponsored
