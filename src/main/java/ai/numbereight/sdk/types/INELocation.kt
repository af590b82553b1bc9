package ai.numbereight.sdk.types

/**
 * Declares a read-write location: a 2D coordinate plus altitude, horizontal and vertical accuracy,
 * floor, speed and course, all as plain numbers.
 */
public interface INELocation {
    public var coordinate: NELocationCoordinate2D

    public var altitude: Double

    public var horizontalAccuracy: Double

    public var verticalAccuracy: Double

    public var floor: Int

    public var speed: Double

    public var course: Double
}
