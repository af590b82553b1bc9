package ai.numbereight.sdk.types

/**
 * Declares a single read-write string value for NEString.
 */
public interface INEString {
    public var value: String
}
