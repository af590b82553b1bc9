/*
 * Supplies country and language codes for native code, which register() hooks up. The private Impl
 * functions get the context from NumberEight.currentContext(). When there is no context they log
 * and return null. The public helpers take an explicit context and uppercase the value from the
 * first configured locale or from the telephony service.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import android.content.Context
import android.telephony.TelephonyManager

object LocaleService
{
	private const val LOG_TAG = "LocaleService"

	fun registerService() = register()

	private external fun register()

	@JvmStatic
	fun getLocaleCountry(context: Context): String
	{
		// Only the first locale is used; en_GB gives "GB". toUpperCase uses the device's default
		// locale.
		return context.resources.configuration.locales[0].country.toUpperCase()
	}

	@JvmStatic
	fun getNetworkCountry(context: Context): String?
	{
		return try
		{
			val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
			telephonyManager?.networkCountryIso?.toUpperCase()
		}
		catch (e: Exception)
		{
			Log.e(LOG_TAG, "Can't get network country code.", e)
			null
		}
	}

	@JvmStatic
	private fun getCountryCodeImpl(): String?
	{
		val context = NumberEight.currentContext() ?: run {
			Log.e(LOG_TAG, "Can't get user country code: no context.")
			return null
		}
		return getLocaleCountry(context)
	}

	@JvmStatic
	private fun getCurrentCountryCodeImpl(): String?
	{
		val context = NumberEight.currentContext() ?: run {
			Log.e(LOG_TAG, "Can't get network country code: no context.")
			return null
		}
		return getNetworkCountry(context)
	}

	@JvmStatic
	fun getLocaleLanguage(context: Context): String
	{
		// Gives the uppercased language of the first locale, so "en" becomes "EN".
		return context.resources.configuration.locales[0].language.toUpperCase()
	}

	@JvmStatic
	private fun getLanguageCodeImpl(): String?
	{
		val context = NumberEight.currentContext() ?: run {
			Log.e(LOG_TAG, "Can't get user language: no context.")
			return null
		}
		return getLocaleLanguage(context);
	}
}
