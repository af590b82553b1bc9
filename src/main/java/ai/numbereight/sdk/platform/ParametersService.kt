/*
 * Exposes native load, init and register; registerService is the public route to register.
 */
package ai.numbereight.sdk.platform

object ParametersService
{
	external fun load()
	external fun init()
	fun registerService() = register()

	private external fun register()
}
