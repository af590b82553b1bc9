package ai.numbereight.sdk.types

/**
 * Wraps a single Int value.
 */
public interface INEInteger {
    public var value: Int
}
