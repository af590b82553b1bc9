package ai.numbereight.sdk.types

/**
 * General information on the weather.
 *
 * @property temperature Weather temperature (described in climate terms), e.g. [Temperature.Warm], [Temperature.Cold], [Temperature.Hot].
 * @property conditions General weather conditions, e.g. [Conditions.Clear], [Conditions.Rain], [Conditions.Snow].
 *
 * @constructor Creates a NEWeather object from its temperatore and conditions.
 */
class NEWeather @JvmOverloads constructor(temperature: Temperature = Temperature.Unknown, conditions: Conditions = Conditions.Unknown) : NEType(), INEWeather {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEWeather
    }

    override external fun destroy()

    override var temperature: Temperature external get external set

    override var conditions: Conditions external get external set

    enum class Temperature {
        Unknown,
        VeryHot,
        Hot,
        Warm,
        Cold,
        Freezing
    }

    enum class Conditions {
        Unknown,
        Clear,
        Sunny,
        Cloudy,
        Windy,
        Breezy,
        Snow,
        Rain,
        Drizzle,
        Thunderstorm,
        ExtremeStorm
    }

    /**
     * Both fields are always set here. An object built with no arguments is therefore explicitly
     * Unknown and Unknown, not left at native starting values.
     */
    init {
        this.temperature = temperature
        this.conditions = conditions
    }

}
