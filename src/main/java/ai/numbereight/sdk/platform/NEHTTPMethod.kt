/*
 * Ordinals are exchanged with native code. GET, at ordinal 0, is the fallback for unknown values.
 */
package ai.numbereight.sdk.platform

enum class NEHTTPMethod
{
	GET,
	HEAD,
	POST,
	DELETE,
	PUT,
	CONNECT,
	OPTIONS,
	TRACE,
	PATCH,
}
