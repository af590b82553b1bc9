package ai.numbereight.sdk.types

/**
 * Wraps a single Boolean value.
 */
public interface INEBoolean {
    public var value: Boolean
}
