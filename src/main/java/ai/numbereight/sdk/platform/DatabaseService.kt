/*
 * Only registers the database service with native code on initialize.
 */
package ai.numbereight.sdk.platform

object DatabaseService {

    fun initialize() {
        register()
    }

    private external fun register()
}
