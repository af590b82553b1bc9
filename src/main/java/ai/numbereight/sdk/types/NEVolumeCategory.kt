package ai.numbereight.sdk.types

/**
 * A description of the volume level the user is experiencing.
 *
 * @property state Device status related to volume information, e.g. [State.Max], [State.Mid], [State.Low].
 *
 * @constructor Creates a NEVolumeCategory object from its state.
 */
class NEVolumeCategory(state :State = State.Unknown) : NEType(), INEVolumeCategory {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEVolumeCategory
    }

    override external fun destroy()

    enum class State {
        /**
         * Unknown state.
         */
        Unknown,

        /**
         * The volume level is off
         */
        Off,

        /**
         * The volume is set to a low level
         */
        Low,

        /**
         * The volume is set to a medium level
         */
        Mid,

        /**
         * The volume is set to a high level
         */
        High,

        /**
         * The volume is set to a maximum level
         */
        Max
    }

    /**
     * This holds the State ordinal, so reordering or inserting constants changes which native
     * value maps to which state.
     */
    private var stateNative: Int external get external set

    override var state: State
    get() {
        val nativeState = stateNative
        // Only 0..5 map to a constant (six states). Any other value, e.g. -1 or 6, reads back as
        // Unknown instead of throwing.
        return if ((nativeState >= 0) && (nativeState < State.values().size)) State.values()[nativeState] else State.Unknown
    }
    set(state) {
     // The stored value is the ordinal, e.g. Mid is stored as 3.
     stateNative = state.ordinal
    }

    init {
        this.state = state
    }

}
