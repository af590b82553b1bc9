package ai.numbereight.sdk.types

/**
 * A wrapper to convert a String to a NEString.
 *
 * @property value The String value.
 *
 * @constructor Constructs a NEString from a String.
 */
class NEString(value : String) : NEType(), INEString {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEString
    }

    override external fun destroy()

    override var value: String external get external set

    /**
     * This runs after create() in NEType's init, so the native object exists before value is set.
     */
    init {
        this.value = value
    }

}
