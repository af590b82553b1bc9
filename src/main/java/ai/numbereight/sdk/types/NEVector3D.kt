package ai.numbereight.sdk.types

/**
 * A three dimensional vector.
 *
 * @property x A three dimensional x axis value.
 * @property y A three dimensional y axis value.
 * @property z A three dimensional z axis value.
 *
 * @constructor Constructs a three dimensional vector.
 */
class NEVector3D @JvmOverloads constructor(x: Double = 0.0, y: Double = 0.0, z: Double = 0.0) : NEType(), INEVector3D {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEVector3D
    }

    override external fun destroy()

    override var x: Double external get external set

    override var y: Double external get external set

    override var z: Double external get external set

    override external fun magnitude(): Double

    override external fun magnitudeSquared(): Double

    override external fun normalized(): NEVector3D

    /**
     * The defaults give the zero vector. From Java, x alone or x and y can be passed, with the
     * rest staying 0.0.
     */
    init {
        this.x = x
        this.y = y
        this.z = z
    }

}
