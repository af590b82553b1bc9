package ai.numbereight.sdk.types

/**
 * A latitude and longitude in degrees.
 */
data class NELocationCoordinate2D(val latitude: Double, val longitude: Double)
