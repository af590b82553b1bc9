package ai.numbereight.sdk.types

/**
 * Declares read-write weather conditions and temperature for NEWeather.
 */
public interface INEWeather {
    public var conditions: NEWeather.Conditions

    public var temperature: NEWeather.Temperature
}
