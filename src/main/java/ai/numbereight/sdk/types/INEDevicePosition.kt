package ai.numbereight.sdk.types

/**
 * Declares a read-write placement state and orientation, implemented by NEDevicePosition.
 */
public interface INEDevicePosition {
    public var orientation: NEDevicePosition.Orientation

    public var state: NEDevicePosition.State
}
