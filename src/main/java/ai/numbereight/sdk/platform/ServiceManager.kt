/*
 * Holds the platform service singletons and brings them up in a fixed order. registerServices
 * first waits for the looper registration to finish on its thread, then initializes or registers
 * each other service. runWithContext lends a context to native clear() when the SDK has none.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import android.content.Context

object ServiceManager
{
	private val looperAsyncService = LooperAsyncService
	private val authService = AuthService
	private val cacheService = CacheService
	private val consentService = ConsentService
	private val databaseService = DatabaseService
	private val demographicsService = DemographicsService
	private val fileService = FileService
	private val httpService = HTTPService
	private val localeService = LocaleService
	private val parametersService = ParametersService
	private val uuidService = UUIDService
	private val versionService = VersionService

	internal fun getHttpService() = httpService

	fun getParametersService() = parametersService

	fun registerServices()
	{
		looperAsyncService.registerOnLooper()
		authService.initialize()
		cacheService.initialize()
		consentService.initialize()
		databaseService.initialize()
		demographicsService.initialize()
		httpService.registerService()
		localeService.registerService()
		parametersService.registerService()
		uuidService.registerService()
		versionService.registerService()
	}

	fun runWithContext(tempContext: Context)
	{
		// The original provider is saved so it can be restored after clear().
		val originalContextCallback = NumberEight.currentContext

		// An existing context always wins: tempContext is used only when the current provider
		// returns null.
		if (NumberEight.currentContext() == null)
		{
			NumberEight.currentContext = { tempContext }
		}

		clear()

		NumberEight.currentContext = originalContextCallback
	}

	private external fun clear()
}
