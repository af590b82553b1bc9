/*
 * Exposes a version string as a compile-time constant.
 */
package unnamed

object BuildConfig {
    const val version = "3.0.0"
}
