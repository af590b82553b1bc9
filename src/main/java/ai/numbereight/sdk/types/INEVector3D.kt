package ai.numbereight.sdk.types

/**
 * Declares a mutable 3D vector with magnitude, squared magnitude and a normalized NEVector3D
 * result.
 */
public interface INEVector3D {
    public var x: Double

    public var y: Double

    public var z: Double

    public fun magnitude(): Double

    public fun magnitudeSquared(): Double

    public fun normalized(): NEVector3D
}
