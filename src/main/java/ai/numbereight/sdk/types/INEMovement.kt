package ai.numbereight.sdk.types

/**
 * Declares the read-write movement state for an NEMovement value.
 */
public interface INEMovement {
    public var state: NEMovement.State
}
