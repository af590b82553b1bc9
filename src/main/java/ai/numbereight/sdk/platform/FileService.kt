/*
 * Maps SDK storage locations to directories under the app's files and cache folders, and hands
 * them to native code at registration. It forwards clear, exists and touch calls as Location
 * ordinals.
 */
package ai.numbereight.sdk.platform

import android.content.Context
import java.io.File

object FileService {

    // Ordinals are passed to native code, so the order must match it
    enum class Location {
        PERMANENT,
        CACHE,
        MODELS,
    }

    fun clear(location: Location): Boolean {
        return clearNative(location.ordinal)
    }

    @JvmStatic
    fun clearPath(path: String) {
        // deleteRecursively keeps going after a failed deletion, so part of the tree may remain
        // with no error reported.
        File(path).deleteRecursively()
    }

    fun exists(path: String, location: Location): Boolean {
        return existsNative(path, location.ordinal)
    }

    /**
     * Under the cache directory, so the system may remove its contents when storage runs low.
     */
    fun getCachePath(context: Context): String {
        return File(context.cacheDir, "numbereight").absolutePath
    }

    fun getModelsPath(context: Context): String {
        return File(context.filesDir, "numbereight/models").absolutePath
    }

    fun getPersistancePath(context: Context): String {
        return File(context.filesDir, "numbereight/engine").absolutePath
    }

    /**
     * Creates the persistence and cache directories before handing all three paths to native code;
     * the models directory is not created here.
     */
    fun registerService(context: Context) {
        val modelPath = getModelsPath(context)
        val persistencePath = getPersistancePath(context)
        val cachePath = getCachePath(context)
        File(persistencePath).mkdirs()
        File(cachePath).mkdirs()
        register(modelPath, persistencePath, cachePath)
    }

    fun touch(path: String, location: Location) {
        touchNative(path, location.ordinal)
    }

    private external fun clearNative(location: Int): Boolean
    private external fun existsNative(path: String, type: Int): Boolean
    private external fun register(modelPath: String, persistencePath: String, cachePath: String)
    private external fun touchNative(path: String, type: Int)
}
