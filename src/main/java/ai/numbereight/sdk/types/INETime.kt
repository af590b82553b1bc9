package ai.numbereight.sdk.types

/**
 * Declares a read-write day type and time value for NETime.
 */
public interface INETime {
    public var dayType: NETime.Type

    public var time: NETime.Time
}
