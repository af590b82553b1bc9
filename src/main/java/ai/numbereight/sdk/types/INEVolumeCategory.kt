package ai.numbereight.sdk.types

/**
 * Declares the read-write volume category state for NEVolumeCategory.
 */
public interface INEVolumeCategory {
    public var state: NEVolumeCategory.State
}
