/*
 * Produces random UUID strings, 36 characters with hyphens, for native code after register().
 */
package ai.numbereight.sdk.platform

import java.util.UUID

object UUIDService
{
	private external fun register()
	
	@JvmStatic
	fun generate(): String
	{
		return UUID.randomUUID().toString()
	}
	
	fun registerService() = register()
}
