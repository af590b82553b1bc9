/*
 * Wraps an activity value held in native storage. Its state and transport mode are read and
 * written through external accessors, while create, destroy and unserialize are also native.
 */
package ai.numbereight.sdk.types

public class NEActivity(state: NEActivity.State = NEActivity.State.Unknown) : NEType(), INEActivity {
    public enum class State {
        Unknown,
        Stationary,
        Walking,
        Running,
        Cycling,
        InVehicle
    }

    public enum class Mode {
        Unknown,
        Bicycle,
        Bus,
        Car,
        Motorbike,
        Subway,
        Train,
        Tram,
        Boat,
        Aircraft
    }

    public override var modeOfTransport: Mode
        external get
        external set

    public override var state: State
        external get
        external set

    init {
        // The primary constructor writes only the state, so modeOfTransport is set from Kotlin
        // only by the secondary constructor.
        this.state = state
    }

    /**
     * Delegates to the primary constructor first, so the state is written before the mode.
     */
    public constructor(state: State, modeOfTransport: Mode) : this(state) {
            this.modeOfTransport = modeOfTransport
        }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        // JvmStatic lets Java code call NEActivity.unserialize directly instead of going through
        // Companion.
        @JvmStatic
        public external fun unserialize(serialized: String): NEActivity
    }
}
