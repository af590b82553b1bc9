/*
 * Holds a connection state in native storage as an integer. Kotlin converts between that integer
 * and the State enum, while create, destroy and unserialize are native.
 */
package ai.numbereight.sdk.types

public class NEConnection(state: NEConnection.State = NEConnection.State.Unknown) : NEType(), INEConnection {
    public enum class State {
        Unknown,
        Disconnected,
        Connected
    }

    private external fun getStateNative(): Int

    private external fun setStateNative(state: Int)

    public override var state: State
        get() {
            val stateValue = getStateNative()
            // Any native value outside the enum's ordinals, such as 3 or -1, reads back as Unknown
            // instead of throwing.
            if (stateValue in 0 until State.values().size) {
                return State.values()[stateValue]
            }
            return State.Unknown
        }
        set(state) {
            // Stores the ordinal (Unknown 0, Disconnected 1, Connected 2), so reordering the enum
            // changes what stored values mean.
            setStateNative(state.ordinal)
        }

    init {
        this.state = state
    }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        @JvmStatic
        public external fun unserialize(serialized: String): NEConnection
    }
}
