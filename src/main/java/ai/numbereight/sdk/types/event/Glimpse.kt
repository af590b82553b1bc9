package ai.numbereight.sdk.types.event

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.types.NEType
import java.util.Date

/**
 * Hypothesis of the state of some topic
 * Encapsulates a range of possible values, each of which carries a confidence that the value is
 * correct.
 */
class Glimpse<ValueType : NEType> : IGlimpse<ValueType> {

    /**
     * Runs once, when the class is first initialized, so NumberEight.load() completes before the
     * first external call.
     */
    companion object {
        init {
            NumberEight.load()
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Properties">

    /**
     * The most probable state of the topic
     */
    override val mostProbable: ValueType
        get() = possibilities[0].value

    /**
     * Possible values and their confidence levels
     */
    override val possibilities: List<ValuePair<ValueType>>
        get() = getPossibilitiesNative()

    /**
     * The confidence that the topic is in [mostProbable]
     */
    override val mostProbableConfidence: Double
        get() = possibilities[0].confidence

    /**
     * The topic that this glimpse is hypothesizing
     */
    override var topic: String? = null
        /**
         * Reads come from native code, so the null initializer only fills the backing field that
         * the private setter writes.
         */
        external get
        private set

    /**
     * The time at which this Glimpse was created
     */
    override var createdAt: Date? = null
        external get
        private set

    /**
     * Both constructors default this to NEGATIVE_INFINITY when no uptime is given.
     */
    override var sensorUptime: Double = 0.0
        external get
        private set
    /**
     * Kotlin code here never assigns this after its initial 0, so only the external methods can
     * change it.
     */
    private var mNativeHandle: Long = 0

    // </editor-fold desc="Properties">

    /**
     * Class has a single data objects, representing some possible value and the confidence with which it is the correct value with respect to whatever the Glimpse is hypothesizing.
     */
    data class ValuePair<ValueType>(val value: ValueType, val confidence: Double)

    // <editor-fold defaultstate="collapsed" desc="C'tors, d'tors, equality, etc">

    /**
     * Creates a Glimpse from its properties
     *
     * @param value  the inferred state
     * @param topic The topic of this Glimpse
     * @param confidence  the probability that the inferred state is accurate
     * @param sensorUptime The sensor uptime in seconds
     */
    constructor(value: ValueType, topic: String, confidence: Double, sensorUptime: Double = Double.NEGATIVE_INFINITY) :
        this(listOf(ValuePair(value, confidence)), topic, sensorUptime)

    // region Native methods
    /**
     * Creates a Glimpse from its properties
     *
     * @param possibilities  the inferred states, and their respective probabilities
     * @param topic The topic of this Glimpse
     * @param sensorUptime The sensor uptime in seconds
     */
    constructor(possibilities: List<ValuePair<ValueType>>, topic: String, sensorUptime: Double = Double.NEGATIVE_INFINITY) {
        /**
         * The list may hold several possibilities; mostProbable and mostProbableConfidence read
         * index 0 and throw IndexOutOfBoundsException if the list is empty.
         */
        create(possibilities, topic, sensorUptime)
    }

    /**
     * Creates a Glimpse from its properties
     *
     * @param possibilities  the inferred states, and their respective probabilities
     * @param topic The topic of this Glimpse
     * @param sensorUptime The sensor uptime in seconds
     */
    private external fun create(possibilities: List<ValuePair<ValueType>>, topic: String, sensorUptime: Double): Unit
    private external fun destroy(): Unit

    private external fun getPossibilitiesNative(): List<ValuePair<ValueType>>

    override external fun serialize(): String

    override external fun toString(): String

    // endregion Native methods


    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        // Generic arguments are erased, so a Glimpse of one value type can equal one of another.
        // Topic, createdAt and sensorUptime are ignored.
        other?.javaClass != Glimpse::class.java -> false
        else -> possibilities == (other as Glimpse<*>).possibilities
    }


    /**
     * Runs only when the garbage collector collects this object, and no other code here calls
     * destroy().
     */
    protected fun finalize() {
        this.destroy()
    }

    /**
     * Each call fetches the possibilities from native code again, and it hashes the same list that
     * equals() compares.
     */
    override fun hashCode(): Int = this.possibilities.hashCode()
    // </editor-fold desc="C'tors, d'tors, equality, etc">

}
