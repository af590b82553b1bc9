/*
 * Wraps a natively stored indoor/outdoor state, where Enclosed is a value of its own beside Indoor
 * and Outdoor.
 */
package ai.numbereight.sdk.types

public class NEIndoorOutdoor(state: NEIndoorOutdoor.State = NEIndoorOutdoor.State.Unknown) : NEType(), INEIndoorOutdoor {
    public enum class State {
        Unknown,
        Indoor,
        Outdoor,
        Enclosed
    }

    public override var state: State
        external get
        external set

    init {
        // Constructing with no argument still writes Unknown explicitly through the native setter.
        this.state = state
    }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        @JvmStatic
        public external fun unserialize(serialized: String): NEIndoorOutdoor
    }
}
