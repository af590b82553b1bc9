/*
 * Holds a native pair of minimum and maximum output frequencies, reached through a handle. Both
 * properties use external accessors, and their setters declare InvalidQoSLevelAdjust. The
 * constructor calls create and finalize calls destroy, so each instance owns one native object.
 * equals and the static combineLevels are external, while hashCode is computed in Kotlin from the
 * two getters.
 */
package ai.numbereight.sdk.common

import ai.numbereight.sdk.common.exceptions.InvalidQoSLevelAdjust

/**
 * Quality of Service level: minimum and maximum output frequency for a data stream.
 */
class QoSLevel {
    private var mNativeHandle: Long = 0
    private external fun create()
    private external fun destroy()

    /**
     * Minimum output frequency.
     */
    var minFrequency: Double
        external get
        @Throws(InvalidQoSLevelAdjust::class) external set

    /**
     * Maximum output frequency.
     */
    var maxFrequency: Double
        external get
        @Throws(InvalidQoSLevelAdjust::class) external set

    override fun hashCode(): Int {
        var result = minFrequency.hashCode()
        // The usual 31-multiplier mix, so order matters: (min 1, max 2) and (min 2, max 1) hash to
        // 31*h(1)+h(2) and 31*h(2)+h(1), which are usually different. Each getter makes one native
        // call.
        result = 31 * result + maxFrequency.hashCode()
        return result
    }

    override external fun equals(other: Any?): Boolean

    external fun toFilterStr(): String

    companion object {
        @JvmStatic external fun combineLevels(firstLevel: QoSLevel, secondLevel: QoSLevel): QoSLevel
    }

    external fun isDefault(): Boolean

    constructor() {
        create()
    }

    protected fun finalize() {
        destroy()
    }
}
