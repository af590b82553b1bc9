package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.IConsentable
import ai.numbereight.sdk.common.exceptions.RequirementNotFound
import ai.numbereight.sdk.engine.Engine
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.Closeable

/**
 * Description of a submodule which can be spun up in a Daemon.
 */
internal interface IDaemonInitializable : IConsentable {

    /**
     * Necessary parameters in order to initialize a submodule.
     * It can be passed to multiple submodules.
     *
     * @property apiKey The API key.
     * @property engine The native engine reference.
     * @property context The android context reference.
     * @property looper The looper the daemon is running on, for the submodule to schedule its work on.
     * @property handler The handler for the looper the daemon is running on.
     */
    data class Params(
        val apiKey: String,
        val engine: Engine,
        val context: Context,
        val looper: Looper,
        val handler: Handler
    )

    /**
     * The list of required android permissions.
     * The daemon will not try to initialize the submodule if the permission is not granted by the user.
     */
    val requiredPermissions: List<String>

    /**
     * The list of optional android permissions.
     * The daemon will initialize the submodule regardless of whether these permissions are granted,
     * but the submodule may not work as expected.
     */
    val optionalPermissions: List<String> get() = emptyList()

    /**
     * Initialize the submodule.
     * The daemon will retain the returned list of instances created and close them all when the
     * daemon stops.
     *
     * @param params The start parameters, containing api key, engine, context, and more.
     */
    @Throws(RequirementNotFound::class)
    fun init(params: Params): List<Closeable>
}
