/*
 * Runs the native register() on the core NamedLooper thread and blocks the caller until it has
 * finished.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.common.NamedLooper
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object LooperAsyncService
{
	private external fun register()

	// Registers on the default looper thread and blocks until registration is done
	fun registerOnLooper()
	{
		// The lock stays held while posting, and await() releases it. The posted task can take the
		// lock only once the caller is waiting, so the signal cannot be missed. This must not be
		// called on the core looper thread, or the posted task never runs.
		ReentrantLock().let {
			val condition = it.newCondition()
			it.withLock()
			{
				NamedLooper.core()
					.handler
					.post { registerAndSignal(it, condition) }
				condition.await()
			}
		}
	}

	@JvmStatic
	private fun registerAndSignal(reentrantLock: ReentrantLock, condition: Condition)
	{
		reentrantLock.withLock()
		{
			register()
			condition.signal()
		}
	}
}
