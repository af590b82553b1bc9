/*
 * Reports app and device details for native code after register(). Each app lookup returns
 * "Unknown" when no context is available. The device values come straight from android.os.Build.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import android.os.Build

object VersionService
{
	private external fun register()
	
	@JvmStatic
	private fun getAppBuildImpl(): String
	{
		val context = NumberEight.currentContext() ?: return "Unknown"
		val packageName = context.applicationInfo.packageName
		val info = context.packageManager.getPackageInfo(packageName, 0)
		
		// From API 28 only the low 32 bits are kept, so versionCodeMajor is dropped: major 1 with
		// code 5 gives 0x100000005, masked to "5".
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			info.longVersionCode.and(0xFFFFFFFF).toString()
		else info.versionCode.toString()
	}

	@JvmStatic
	private fun getAppNameImpl(): String
	{
		val context = NumberEight.currentContext() ?: return "Unknown"
		return context.applicationInfo.packageName
	}
	
	@JvmStatic
	private fun getAppVersionImpl(): String
	{
		val context = NumberEight.currentContext() ?: return "Unknown"
		val packageName = context.applicationInfo.packageName
		return context.packageManager.getPackageInfo(packageName, 0).versionName ?: "Unknown"
	}
	
	@JvmStatic
	private fun getDeviceMakeImpl(): String = Build.MANUFACTURER
	
	@JvmStatic
	private fun getDeviceModelImpl(): String = Build.MODEL
	
	@JvmStatic
	private fun getPlatformVersionImpl(): String = Build.VERSION.RELEASE
	
	// The same version appears in HTTPService's User-Agent, so both must be changed together.
	@JvmStatic
	private fun getSDKVersionImpl(): String = "3.12.1"
	
	fun registerService() = register()
}
