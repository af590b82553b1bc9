/*
 * Ties a native object to the engine and context. Construction calls create, while close and
 * finalize both call destroy. The companion always returns one instance and requires only
 * sensor-access consent, with no permissions.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.ConsentOptionsProperty

import android.content.Context

import java.io.Closeable

internal class Proximity(engine: Engine, context: Context) : Closeable {

    /**
     * Declared above the init block, so its 0 is assigned before create runs, not after.
     */
    private var mNativeHandle: Long = 0

    companion object : IDaemonInitializable {
        override val requiredPermissions get() = emptyList<String>()

        override val requiredConsentOptions get() = listOf(ConsentOptionsProperty.ALLOW_SENSOR_ACCESS)

        override fun init(params: IDaemonInitializable.Params) = listOf(
                Proximity(params.engine, params.context)
        )
    }

    init {
        create(engine, context)
    }

    override fun close() {
        destroy()
    }

    protected fun finalize() {
        close()
    }

    private external fun create(engine: Engine, context: Context)

    private external fun destroy()

}
