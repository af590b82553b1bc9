package ai.numbereight.sdk.types

/**
 * Wraps a single Double value.
 */
public interface INEDouble {
    public var value: Double
}
