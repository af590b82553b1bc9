package ai.numbereight.sdk.types

/**
 * User generic time description based on their typical routine.
 *
 * @property time The current time, e.g. [Time.Unknown], [Time.Breakfast], [Time.Lunch], [Time.Dinner].
 * @property dayType Represents type of current day, including [Type.Unknown], [Type.Weekday],[Type.Weekend], [Type.PublicHoliday].
 *
 * @constructor Creates a NETime object from its time and type.
 */
class NETime : NEType, INETime {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NETime
    }

    override external fun destroy()

    override var time: Time external get external set

    override var dayType: Type external get external set

    /**
     * Java sees NETime(), NETime(Time) and NETime(Time, Type). A lone Type argument resolves to
     * the constructor below instead.
     */
    @JvmOverloads
    constructor(time: Time = Time.Unknown, type: Type = Type.Unknown) : super() {
        // Both setters need the native object that NEType's init creates before this body runs.
        this.time = time
        // No `this.` is needed because the parameter is named type, not dayType.
        dayType = type
    }

    // Only the day type is set; the time is left as the native default.
    constructor(type: Type) : super() {
        dayType = type
    }

    enum class Time {
        Unknown,
        EarlyMorning,
        Morning,
        Breakfast,
        BeforeLunch,
        Lunch,
        Afternoon,
        Evening,
        Dinner,
        Night,
        LateNight
    }

    enum class Type {
        /**
         * The type is not known
         */
        Unknown,

        /**
         * The time is on a weekday
         */
        Weekday,

        /**
         * The time is either at the weekend or on a weekend public holiday
         */
        Weekend,

        /**
         * The time is a public holiday
         */
        PublicHoliday
    }

}
