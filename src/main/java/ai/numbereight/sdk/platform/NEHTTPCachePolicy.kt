/*
 * Ordinals cross the native boundary, so the order of the entries must match the native side.
 */
package ai.numbereight.sdk.platform

enum class NEHTTPCachePolicy
{
	DefaultCachePolicy,
	ReloadIgnoringLocalCacheData,
	ReloadIgnoringLocalandRemoteCacheData,
	ReturnCacheDataElseLoad,
	ReturnCacheDataDontLoad,
	ReloadRevalidatingCacheData,
}
