/*
 * A location whose properties are all read and written through external native accessors. The init
 * block writes the constructor's latitude and longitude through the external coordinate setter;
 * the other properties keep whatever the native side holds.
 */
package ai.numbereight.sdk.types

/**
 * A geographic location. All fields are held natively; the constructor sets the coordinate.
 */
class NELocation(latitude: Double, longitude: Double) : NEType(), INELocation {

    override external fun create()

    companion object {
        // Builds a location from a serialized string; @JvmStatic lets Java call it as
        // NELocation.unserialize.
        @JvmStatic
        external fun unserialize(serialized: String): NELocation
    }

    override external fun destroy()

    override var coordinate: NELocationCoordinate2D
        external get
        external set

    override var altitude: Double
        external get
        external set

    override var horizontalAccuracy: Double
        external get
        external set

    override var verticalAccuracy: Double
        external get
        external set

    override var floor: Int
        external get
        external set

    override var speed: Double
        external get
        external set

    override var course: Double
        external get
        external set

    init {
        this.coordinate = NELocationCoordinate2D(latitude, longitude)
    }
}
