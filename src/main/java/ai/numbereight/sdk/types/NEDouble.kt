/*
 * Wraps a natively stored Double, defaulting to 0.0, with native serialization support.
 */
package ai.numbereight.sdk.types

public class NEDouble(value: Double = 0.0) : NEType(), INEDouble {
    public override var value: Double
        external get
        external set

    /**
     * A Float is widened to Double, so 0.1f is stored as 0.10000000149011612, not 0.1.
     */
    public constructor(value: Float) : this(value.toDouble())

    init {
        this.value = value
    }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        @JvmStatic
        public external fun unserialize(serialized: String): NEDouble
    }
}
