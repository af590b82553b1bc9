/*
 * An Executor that runs each command on the given Looper's thread by posting it to a Handler, in
 * posting order.
 */
package ai.numbereight.sdk.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class HandlerExecutor internal constructor(private val looper: Looper) : Executor {

    private val handler = Handler(looper)

    override fun execute(command: Runnable) {
        handler.post(command)
    }

}
