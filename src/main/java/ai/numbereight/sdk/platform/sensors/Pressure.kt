/*
 * Wraps a native pressure source. Constructing it calls the native create with the engine and
 * context, and close or finalization calls the native destroy. The companion tells the daemon that
 * only sensor-access consent is needed and returns a single instance.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.ConsentOptionsProperty
import android.content.Context
import java.io.Closeable

internal class Pressure(engine: Engine, context: Context) : Closeable {
    private external fun create(engine: Engine, context: Context)
    private external fun destroy()
    /**
     * The Kotlin code here never writes to this field, so any value other than 0 comes from the
     * native side.
     */
    private var mNativeHandle: Long = 0

    init {
        create(engine, context)
    }

    override fun close() {
        destroy()
    }

    protected fun finalize() {
        this.close()
    }

    companion object : IDaemonInitializable {
        override val requiredConsentOptions: List<ConsentOptionsProperty> get() =
            listOf(ConsentOptionsProperty.ALLOW_SENSOR_ACCESS)

        // Pressure does not require any extra android permissions
        override val requiredPermissions get() = emptyList<String>()

        /**
         * Returns a one-element list. The daemon retains it and closes the instance when the
         * daemon stops.
         */
        override fun init(params: IDaemonInitializable.Params) =
            listOf(Pressure(params.engine, params.context))
    }
}
