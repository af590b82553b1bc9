package ai.numbereight.sdk.types

/**
 * Whether the user or device is moving. The state is held natively and serializes as "moving" or
 * "stationary".
 */
class NEMovement(state: State = State.Unknown) : NEType(), INEMovement {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEMovement
    }

    override external fun destroy()

    enum class State {
        Unknown,
        Moving,
        NotMoving
    }

    override var state: State
        external get
        external set

    init {
        this.state = state
    }
}
