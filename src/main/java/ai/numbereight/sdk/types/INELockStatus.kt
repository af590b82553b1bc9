package ai.numbereight.sdk.types

/**
 * Declares the read-write lock status state for an NELockStatus value.
 */
public interface INELockStatus {
    public var state: NELockStatus.State
}
