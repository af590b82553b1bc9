/*
 * Boxes a Boolean in a natively stored NE value. The constructor writes it through the external
 * setter, and unserialize rebuilds one from a string.
 */
package ai.numbereight.sdk.types

public class NEBoolean(value: Boolean) : NEType(), INEBoolean {
    public override var value: Boolean
        external get
        external set

    init {
        this.value = value
    }

    protected external override fun create()

    protected external override fun destroy()

    public companion object {
        @JvmStatic
        public external fun unserialize(serialized: String): NEBoolean
    }
}
