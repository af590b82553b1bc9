package ai.numbereight.sdk.types.event

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.types.NEDouble
import ai.numbereight.sdk.types.NEType

/**
 * Events emitted by NumberEight
 */
@Suppress("unused")
class Event {

    /**
     * Runs once, when the class is first initialized, so NumberEight.load() completes before any
     * constructor reaches the external create calls.
     */
    companion object {
        init {
            NumberEight.load()
        }
    }

    /**
     * Kotlin code here never assigns this after its initial 0, so only the external methods can
     * change it.
     */
    private var mNativeHandle: Long = 0
    private var type: String? = null

    /**
     * Confidence levels that the SDK may output
     */
    enum class Confidence {
        /**
         * The inferred value is a guess
         */
        NONE,

        /**
         * The inferred value is against a likely reality
         */
        LOW,

        /**
         * The inferred value may be correct, but there's room for error
         */
        MED,

        /**
         * The inferred value is likely correct
         */
        HIGH
    }

    /**
     * Being a data class, two pairs are equal when both the value and the confidence are equal.
     */
    data class ValuePair(var value: NEType, var confidence: Double)

    /**
     * Creates an [Event] from its properties.
     *
     * @param source The identifier for the source of this event
     * @param value  The event value
     * @param confidence The confidence of the given value
     */
    @JvmOverloads
    constructor(source: String, value: NEType, confidence: Double = 1.0) {
        /**
         * A single value becomes a one-element list, so every constructor ends up in the same
         * list-based native create.
         */
        val values = ArrayList<ValuePair>()
        values.add(ValuePair(value, confidence))
        create(source, values)
    }

    /**
     * Creates an [Event] from an array of value-confidence pairs.
     *
     * @param source The identifier for the source of this event
     * @param values The possible values and their confidence
     */
    constructor(source: String, values: List<ValuePair>) {
        create(source, values)
    }

    /**
     * Creates an [Event] from its properties.
     *
     * @param source The identifier for the source of this event
     * @param value  The event value
     * @param confidence The confidence of the given value
     * @param sensorUptime The sensor uptime in seconds
     */
    constructor(source: String, value: NEType, confidence: Double, sensorUptime: Double) {
        val values = ArrayList<ValuePair>()
        values.add(ValuePair(value, confidence))
        create(source, values, sensorUptime)
    }

    /**
     * Creates an [Event] from an array of value-confidence pairs.
     *
     * @param source The identifier for the source of this event
     * @param values The possible values and their confidence
     * @param sensorUptime The sensor uptime in seconds
     */
    constructor(source: String, values: List<ValuePair>, sensorUptime: Double) {
        create(source, values, sensorUptime)
    }

    /**
     * Creates an [Event] whose value is wrapped in an [NEDouble], with the default confidence.
     *
     * @param source The identifier for the source of this event
     * @param value  The event value
     */
    constructor(source: String, value: Double) : this(source, NEDouble(value))

    /**
     * Creates an [Event] whose value is wrapped in an [NEDouble].
     *
     * @param source The identifier for the source of this event
     * @param value  The event value
     * @param confidence The confidence of the given value
     */
    constructor(source: String, value: Double, confidence: Double) : this(source, NEDouble(value), confidence)

    /**
     * Creates an [Event] whose value is wrapped in an [NEDouble].
     *
     * @param source The identifier for the source of this event
     * @param value  The event value
     * @param confidence The confidence of the given value
     * @param sensorUptime The sensor uptime in seconds
     */
    constructor(source: String, value: Double, confidence: Double, sensorUptime: Double) : this(source, NEDouble(value), confidence, sensorUptime)

    /**
     * This overload takes no sensor uptime; the overload below receives the uptime given to the
     * constructors.
     */
    private external fun create(source: String, values: List<ValuePair>)

    private external fun create(source: String, values: List<ValuePair>, uptime: Double)

    private external fun destroy()

    /**
     * The result is used as an index into Confidence.values(), so it must stay in 0..3.
     */
    private external fun getConfidenceLevel(confidence: Double): Int

    /**
     * The identifier for the source of this event
     *
     * @return The identifier for the source of this event
     */
    external fun source(): String

    /**
     * The time of this event's occurrence
     *
     * @return The time of this event's occurrence
     */
    external fun timestamp(): String

    /**
     * Returns the serialized form of this event as a string.
     */
    external fun serialize(): String

    /**
     * Returns the native JSON string for this object
     */
    override external fun toString(): String

    /**
     * Retrieves the event topic.
     */
    external fun getType(): String

    /**
     * If this event has a defined value, returns it
     *
     * @param possibility The position in the list of possible values to get the value of
     * @return The event value
     */
    @JvmOverloads
    external fun value(possibility: Int = 0): NEType

    /**
     * If this event has a defined value, returns it
     *
     * @param type The type of the value to return
     * @param <T>  The type of the value to return
     */
    fun <T: NEType> value(type: Class<T>): T {
        // Index 0 is the most probable value.
        return value(0, type)
    }

    /**
     * If this event has a defined value, returns it
     *
     * @param possibility The position in the list of possible values to get the value of
     * @param type The type of the value to return
     * @param <T>  The type of the value to return
     */
    fun <T: NEType> value(possibility: Int, type: Class<T>): T {
        return value(possibility).`as`(type)
    }

    /**
     * Returns the values for this event and their confidence
     *
     * @return the values for this event and their confidence
     */
    external fun values(): List<ValuePair>

    /**
     * Returns the confidence for an event's value (if `possibility` = 0) or for possible values
     *
     * @param possibility the index of a possible value in the list of possible values (default: 0,
     * which gives the most probable value's confidence)
     */
    @JvmOverloads
    external fun confidence(possibility: Int = 0): Double

    /**
     * See [Confidence]
     *
     * @param possibility the index of a possible value in the list of possible values (default: 0,
     * which gives the most probable value's confidence)
     */
    @JvmOverloads
    fun confidenceLevel(possibility: Int = 0): Confidence {
       // The enum's declaration order defines the mapping from native level to Confidence, so
       // reordering NONE..HIGH changes the result. An index outside 0..3 throws
       // ArrayIndexOutOfBoundsException.
       return Confidence.values()[getConfidenceLevel(confidence(possibility))]
    }

    /**
     * Equality uses only the source, the timestamp and the value at index 0. Confidence and the
     * other possible values are ignored.
     */
    override fun equals(other: Any?): Boolean {
        when {
            other == null -> return false
            other !is Event -> return false
            source() != other.source() -> return false
            timestamp() != other.timestamp() -> return false
            value() != other.value() -> return false
            else -> return true
        }
    }

    /**
     * Runs only when the garbage collector collects this object, and no other code here calls
     * destroy().
     */
    protected fun finalize() {
        destroy()
    }

    /**
     * Uses the same three fields as equals(), so equal events get equal hash codes.
     */
    override fun hashCode() = source().hashCode() * 3 + timestamp().hashCode() * 5 + value().hashCode() * 7

}
