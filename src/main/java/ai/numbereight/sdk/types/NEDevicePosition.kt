/*
 * Wraps a natively stored device position that pairs a placement state with an orientation, both
 * reached through external accessors.
 */
package ai.numbereight.sdk.types

/**
 * JvmOverloads gives Java callers constructors with zero, one or two arguments, and any omitted
 * argument defaults to Unknown.
 */
public class NEDevicePosition @JvmOverloads constructor(state: NEDevicePosition.State = NEDevicePosition.State.Unknown, orientation: NEDevicePosition.Orientation = NEDevicePosition.Orientation.Unknown) : NEType(), INEDevicePosition {
    public enum class State {
        Unknown,
        OnSurface,
        InHand,
        InPocket,
        AgainstEar,
        InBag,
        OnArm
    }

    public enum class Orientation {
        Unknown,
        FaceDown,
        FaceUp,
        PointDown,
        PointUp,
        Sideways
    }

    public override var orientation: Orientation
        external get
        external set

    public override var state: State
        external get
        external set

    /**
     * Both fields are written during construction, so a new instance has explicit values for each,
     * defaulting to Unknown.
     */
    init {
        this.state = state
        this.orientation = orientation
    }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        @JvmStatic
        public external fun unserialize(serialized: String): NEDevicePosition
    }
}
