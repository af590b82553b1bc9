package ai.numbereight.sdk.types

/**
 * Whether the device is locked. The state is held natively and serializes as "locked" or
 * "unlocked".
 */
class NELockStatus(state: State = State.Unknown) : NEType(), INELockStatus {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NELockStatus
    }

    override external fun destroy()

    enum class State {
        Unknown,
        Locked,
        Unlocked
    }

    override var state: State
        external get
        external set

    init {
        this.state = state
    }
}
