/*
 * Wraps a natively stored Int, defaulting to 0, which can be rebuilt from its serialized string.
 */
package ai.numbereight.sdk.types

public class NEInteger(value: Int = 0) : NEType(), INEInteger {
    public override var value: Int
        external get
        external set

    init {
        this.value = value
    }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        @JvmStatic
        public external fun unserialize(serialized: String): NEInteger
    }
}
