/*
 * Wraps a native consent record whose flags are read and written by each property's ordinal
 * through the external getNative and setNative. The companion's init calls NumberEight.load() when
 * the class is first initialised, before any factory or constructor call reaches the external
 * functions. Each instance calls create when constructed and destroy when finalized, so its native
 * object lives as long as the Kotlin object.
 */
package ai.numbereight.sdk

import ai.numbereight.sdk.types.ConsentOptionsProperty

class ConsentOptions : Cloneable {
    companion object {
        @JvmStatic
        fun withDefault(): ConsentOptions {
            return ConsentOptions()
        }

        @JvmStatic
        external fun withConsentToAll(): ConsentOptions

        @JvmStatic
        external fun withConsentToNone(): ConsentOptions

        @JvmStatic
        fun useConsentManager(): ConsentOptions {
            return withConsentToAll()
        }

        init {
            NumberEight.load()
        }
    }

    private var mNativeHandle: Long = 0
    private var consentString: String? = null

    constructor() {
        create()
    }

    private external fun create(consentString: String? = null)

    private external fun destroy()
    external fun serialize(): String

    protected fun finalize() {
        destroy()
    }

    private external fun getNative(key: Int): Boolean
    private external fun setNative(key: Int, value: Boolean)

    fun hasConsent(property: ConsentOptionsProperty): Boolean {
        // The enum ordinal is the native key, so reordering or inserting ConsentOptionsProperty
        // constants changes which stored flag each property maps to.
        return getNative(property.ordinal)
    }

    fun setConsent(property: ConsentOptionsProperty, value: Boolean) {
        setNative(property.ordinal, value)
    }

    fun get(property: ConsentOptionsProperty): Boolean {
        return hasConsent(property)
    }

    fun set(property: ConsentOptionsProperty, value: Boolean) {
        setConsent(property, value)
    }

    // Every required option is queried, even after one is found missing.
    fun hasRequiredConsent(consentable: IConsentable): Boolean {
        var hasAll = true
        for (consent in consentable.requiredConsentOptions) {
            // The call stays on the left of && because it runs first that way. If the required
            // options are [A, B] and A is false, hasAll becomes false, B is still checked, and the
            // result stays false.
            hasAll = hasConsent(consent) && hasAll
        }
        return hasAll
    }

    override external fun hashCode(): Int
    override external fun equals(other: Any?): Boolean
    public override external fun clone(): ConsentOptions
}
