/*
 * Runs HTTP requests through one shared OkHttpClient and reports each outcome to a RequestCallback
 * as an HTTPResponse. httpRequest reads the URL, body and headers from the native request and adds
 * a User-Agent when one is missing. It then builds an OkHttp request and enqueues it, so the
 * callback normally runs on an OkHttp worker thread. Errors before enqueue, transport failures and
 * body-read failures reach the callback as status 500. Each callback invocation is wrapped in
 * try/catch, except the one for errors before enqueue.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import android.os.Build
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException

internal object HTTPService
{
	fun interface RequestCallback
	{
		fun call(response: HTTPResponse)
	}

	// call is implemented natively and mNativeHandle points at the native callback object, so
	// native code can receive responses through it.
	private class NativeRequestCallback : RequestCallback
	{
		external override fun call(response: HTTPResponse)

		// Pointer to the native callback object
		private var mNativeHandle: Long = 0
	}

	// Headers come from a fresh native request whose method is set first, so the defaults can
	// differ by method. Headers.Builder.set replaces any earlier header of the same name.
	fun newNEHeaders(method: NEHTTPMethod): Headers.Builder
	{
		val header = HTTPRequest.newNERequest().apply {
			this.method = method
		}

		return Headers.Builder().apply {
			for (entry in header.getHeaders()) {
				set(entry.key, entry.value)
			}
		}
	}

	private val LOG_TAG: String = "HTTPService"
	// These methods get a body even when the data is blank, because OkHttp rejects them without
	// one.
	private val methodsWithBodies: List<NEHTTPMethod> = listOf(
		NEHTTPMethod.PATCH,
		NEHTTPMethod.POST,
		NEHTTPMethod.PUT
	)
	private val client: OkHttpClient = OkHttpClient()

	// Result has the form "<app>/<version>  NESDKAndroid/3.12.1 Android/<release>", with two
	// spaces after the app part. Without a context only the SDK and Android parts appear.
	private fun getUserAgent(): String
	{
		val userAgent = StringBuilder()

		NumberEight.currentContext()?.let { context ->
			val appInfo = context.applicationInfo
			val pm = context.getPackageManager()
			// Whitespace becomes %20 before encodeString runs, so "My App" is passed in as
			// "My%20App".
			val appName = pm.getApplicationLabel(appInfo).replace(Regex("\\s"), "%20")
			val appVersion = pm.getPackageInfo(context.packageName, 0)?.versionName ?: "1.0"
			userAgent.append("${encodeString(appName)}/${encodeString(appVersion)}")
			userAgent.append("  ")
		}

		userAgent.append("NESDKAndroid/3.12.1 ")
			.append("Android/${Build.VERSION.RELEASE}")

		return userAgent.toString()
	}

	private external fun register()
	@JvmStatic external fun encodeString(value: String): String

	@JvmStatic external fun request(request: HTTPRequest, callback: RequestCallback)
	// Errors before enqueue, transport failures and failures reading the body reach callback as
	// status 500 with the exception message as data.
	private fun httpRequest(request: HTTPRequest, callback: RequestCallback)
	{
		try
		{
			val url = request.getUrl().toHttpUrl()
			val byteBody = request.getData()
			val requestHeaders = request.getHeaders().toMutableMap()

			// The key check is case-sensitive. A caller's "user-agent" entry is not seen, and
			// Headers.Builder.set then keeps whichever of the two entries comes last in the map.
			if (!requestHeaders.containsKey("User-Agent"))
			{
				requestHeaders["User-Agent"] = "${getUserAgent()} okhttp"
			}
			// Writing the headers back makes the request attached to the response show the
			// User-Agent that was actually sent.
			request.setHeaders(requestHeaders)

			val headersBuilder = requestHeaders.entries.fold(Headers.Builder()) { acc, entry ->
				acc.apply { set(entry.key, entry.value) }
			}

			// A non-blank body on GET or HEAD makes OkHttp's method() throw, and the outer catch
			// turns that into status 500.
			val httpRequestBody = when
			{
				byteBody.isNotBlank() ->
				{
					RequestBody.create(null, byteBody)
				}
				request.method in methodsWithBodies ->
				{
					RequestBody.create(null, byteBody)
				}
				else -> null
			}

			val okRequest = Request.Builder()
				.url(url)
				.method(request.getMethodStr(), httpRequestBody)
				.headers(headersBuilder.build())
				.build()

			// Wall-clock milliseconds: a reply 1200 ms later records a requestTime of 1200.0.
			val requestTime = System.currentTimeMillis()

			client.newCall(okRequest).enqueue(
				object : Callback
				{
					// Catching here keeps an exception thrown by the callback from escaping into
					// OkHttp's dispatcher thread.
					override fun onFailure(call: Call, e: IOException)
					{

						fun createAndCallErrorResponse()
						{
							val response = HTTPResponse().apply {
								setStatusCode(500)
								setData(e.message ?: "")
								setRequest(request)
							}
							callback.call(response)
						}

						try
						{
							createAndCallErrorResponse()
						}
						catch (e: Exception)
						{
							Log.e(LOG_TAG, "Unable to send HTTP response to caller", e)
						}
					}

					override fun onResponse(call: Call, response: Response)
					{
						val responseTime = System.currentTimeMillis()
						val body: String = try
						{
							// use() closes the body after reading, and a null body becomes an
							// empty string.
							response.body?.use(ResponseBody::string) ?: ""
						}
						catch (e: Exception)
						{
							Log.e(LOG_TAG, "Unable to send HTTP response to caller", e)
							try
							{
								callback.call(HTTPResponse().apply {
									setStatusCode(500)
									setData(e.message ?: "")
									setRequest(request)
								})
							}
							catch (e2: Exception)
							{
								Log.e(LOG_TAG, "Unable to send HTTP response to caller", e2)
							}
							// Returning here means the callback is called only once, with the 500
							// error, and never with a partial body.
							return
						}

						try
						{
							HTTPResponse().let {
								it.setRequestTime((responseTime - requestTime).toDouble())
								it.setStatusCode(response.code)
								it.setData(body)
								it.setRequest(request)
								// Repeated headers are joined, so two Set-Cookie values a and b
								// become "a, b".
								it.setHeaders(
									response.headers
										.toMultimap()
										.mapValues { entry -> entry.value.joinToString(separator = ", ") }
								)

								callback.call(it)
							}
						}
						catch (e: Exception)
						{
							Log.e(LOG_TAG, "Unable to send HTTP response to caller", e)
							return
						}
					}
				})
		}
		catch (e: Exception)
		{
			// Reached synchronously on the caller's thread, for example when toHttpUrl rejects a
			// malformed URL.
			HTTPResponse().let {
				it.setStatusCode(500)
				it.setData(e.message ?: "")
				it.setRequest(request)
				callback.call(it)
			}
			Log.e(LOG_TAG, "Unable to perform HTTP request", e)
		}
	}

	fun registerService() =  register()
	fun getClient(): OkHttpClient = client
}
