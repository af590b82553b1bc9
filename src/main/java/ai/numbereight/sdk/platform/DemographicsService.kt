/*
 * Wraps native gender and year-of-birth estimates with synchronous getters and callback-based
 * async requests.
 */
package ai.numbereight.sdk.platform

object DemographicsService {

    @JvmStatic
    external fun estimatedGender(): String?

    @JvmStatic
    fun getEstimatedYearOfBirth(): Int? {
        val yearOfBirth = estimatedYearOfBirthImpl()
        // A year of 0 from native code means no estimate: 0 becomes null, while 1990 is returned
        // unchanged.
        if (yearOfBirth == 0) {
            return null
        }
        return yearOfBirth
    }

    @JvmStatic
    fun estimateYearOfBirthAsync(callback: (Int?) -> Unit) {
        estimatedYearOfBirthAsyncImpl(object : YearOfBirthCallback {
            override fun call(yearOfBirth: Int) {
                // Applies the same 0-to-null mapping before the caller's lambda runs.
                if (yearOfBirth == 0) {
                    callback(null)
                } else {
                    callback(yearOfBirth)
                }
            }
        })
    }

    @JvmStatic
    fun requestGender(callback: GenderCallback) {
        // Passes the callback straight through, since gender already arrives as a nullable String.
        estimatedGenderAsync(callback)
    }

    @JvmStatic
    private external fun estimatedGenderAsync(callback: GenderCallback)

    @JvmStatic
    private external fun estimatedYearOfBirthImpl(): Int

    @JvmStatic
    private external fun estimatedYearOfBirthAsyncImpl(callback: YearOfBirthCallback)

    fun initialize() {
        register()
    }

    private external fun register()

    interface YearOfBirthCallback {
        fun call(yearOfBirth: Int)
    }

    fun interface GenderCallback {
        fun call(gender: String?)
    }
}
