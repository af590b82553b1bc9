/*
 * Builds Retrofit service proxies over one shared OkHttp client that every ANRetrofit instance
 * reuses. The companion creates that client lazily, either from init or from the first constructor
 * call, and init then sends a HEAD request to warm its connection pool. Every request on that
 * client passes through HeadersInterceptor, which stamps the user agent, app name, user id and
 * bearer token, and posts StartAuth on the bus after a 401. Each instance pairs the client with a
 * Jackson mapper that ignores unknown JSON fields and omits nulls, plus scalar and RxJava2
 * adapters.
 */
package com.garmefen.play.data

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.profile.ProfileManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * T is the Retrofit service interface; serviceType must be an interface class, because
 * Retrofit.create builds a dynamic proxy for it.
 */
class ANRetrofit<T>(
    baseUrl: String,
    serviceType: Class<T>
) {

    var retrofit: Retrofit?
    var service: T

    init {
        Profiler.getInstance().start("ANRetrofit<${serviceType.simpleName}>:init")
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        val mapper = ObjectMapper()
        // Unknown response fields are skipped instead of failing deserialization, and null
        // properties are left out of request bodies.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        // Builds the shared client lazily if init was not called first; later instances reuse that
        // same client.
        if (okHttpClient == null) {
            ANRetrofit.initOkHttpClient()
        }
        // The scalars converter is registered first so String and primitive bodies are handled
        // before Jackson, which would otherwise claim every type.
        retrofit = builder
            .client(okHttpClient!!)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        service = retrofit!!.create(serviceType)
        Profiler.getInstance().end("ANRetrofit<${serviceType.simpleName}>:init")
    }




    private class HeadersInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            val headersBuilder =
                builder.header(
                    "User-Agent",
                    RetrofitUtils.getInstance().userAgent!!
                )
                    .header("Accept-App", Common.getInstance().applicationName)

            // Accept-User and Authorization are sent only when the profile currently has a user id
            // or an access token.
            if (ProfileManager.getInstance().userId != null) headersBuilder.header(
                "Accept-User",
                ProfileManager.getInstance().userId!!
            )

            val accessToken = ProfileManager.getInstance().accessToken
            if(accessToken!=null){
                headersBuilder.header("Authorization", "Bearer $accessToken")
            }

            val response = chain.proceed(headersBuilder.build())
            // A 401 only triggers re-authentication through the bus; the same response is still
            // returned to the caller.
            if (response.code == 401) {
                ChatBus.getInstance().post(StartAuth())
            }
            return response
        }
    }


    companion object {
        private var okHttpClient: OkHttpClient? = null
        private const val TAG = "ANRetrofit"
        /**
         * only-if-cached forbids network use, and max-stale accepts cached entries regardless of
         * their age.
         */
        private const val offlineCacheControl = "public, only-if-cached, max-stale=999999999"

        // Falls back to the cache when a GET request fails or is unsuccessful.
        private val REWRITE_APPLICATION_INTERCEPTOR = Interceptor { chain ->
            val request = chain.request()
            Log.d(TAG, "application intercept ${request.method}: ${request.url}")
            var response: Response?=null
            var exception:IOException?=null
            var ok = false
            try {
                Log.d(TAG, "connection pool status ${okHttpClient?.connectionPool?.connectionCount()}-${okHttpClient?.connectionPool?.idleConnectionCount()}")
                response = chain.proceed(request)
                if(response!=null){
                    Log.d(TAG, "response code=${response.code}: ${request.url}")
                    response.code
                }
                ok = response.isSuccessful
            }catch (ioe:IOException){
                exception = ioe
                ioe.printStackTrace()
            }

            // After a failure, GET requests are retried against the cache; a non-GET with no
            // response rethrows the IOException, while a non-GET error response passes through
            // unchanged.
            if(!ok){
                if(request.method == "GET"){
                    // fall back to cached data
                    Log.d(TAG, "application intercept try from cache")
                    // If nothing is cached, OkHttp answers this with a 504 response instead of
                    // going to the network.
                    response = chain.proceed(
                        request.newBuilder()
                            .header("Cache-Control", offlineCacheControl)
                            .build()
                    )
                }else if(response==null){
                    throw exception!!
                }
            }
            return@Interceptor response!!
        }

        fun initOkHttpClient(){
            if(okHttpClient==null){
                okHttpClient = OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cache(RetrofitUtils.getInstance()?.getRetrofitCache())
                    .addInterceptor(HeadersInterceptor())
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS).apply { redactHeader("Authorization") })
                    .build()

            }

        }

        fun initObjectMapper(){
            Profiler.getInstance().start("$TAG:initObjectMapper")
            val mapper = ObjectMapper()
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)

            Profiler.getInstance().end("$TAG:initObjectMapper")
        }

        /**
         * Sends a HEAD request to the player API's swagger path so a connection is already open
         * before real calls; any failure is only logged.
         */
        fun initConnectionPool(context:Context){
            try {
                val request = Request.Builder()
                    .head()
                    .url(context.getString(R.string.cfg_player_api)+"swagger")
                    .build()

                okHttpClient!!.newCall(request).execute().use { response ->
                    Log.d(TAG, "head response=${response.body!!}")
                }
            }catch ( t:Throwable){
                Log.e(TAG, "Could not init connection pool")
            }
        }

        var initialized = false

        fun init(context: Context){
            // Order matters: initConnectionPool dereferences okHttpClient, so the client must be
            // built first.
            initOkHttpClient()
            initConnectionPool(context)
            initObjectMapper()
            // Set only after all three steps return; initConnectionPool swallows its own errors,
            // so this flag does not mean the warm-up request succeeded.
            initialized = true
        }

    }
}
