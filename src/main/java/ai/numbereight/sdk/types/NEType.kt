package ai.numbereight.sdk.types

import ai.numbereight.sdk.NumberEight

/**
 * Base class for types backed by a native object.
 */
abstract class NEType : INEType {

    // Handle of the native object, managed by the native library.
    private var mNativeHandle: Long = 0L

    override val type: String external get

    /**
     * This throws ClassCastException when this object is not an instance of type.
     */
    override fun <T : NEType> `as`(type: Class<T>): T {
        return type.cast(this)!!
    }

    external override fun serialize(): String

    external override fun clone(): NEType

    /**
     * Superclass init runs before any subclass init or constructor body, so subclasses can call
     * their external setters there.
     */
    init {
        create()
    }

    external override fun equals(other: Any?): Boolean

    external override fun hashCode(): Int

    external override fun toString(): String

    protected abstract fun create()

    protected abstract fun destroy()

    /**
     * The native object is released only when the garbage collector finalizes this instance.
     */
    protected fun finalize() {
        destroy()
    }

    companion object {
        /**
         * This runs during NEType's static initialization, so the native library is loaded before
         * any instance calls create().
         */
        init {
            NumberEight.load()
        }
    }

}
