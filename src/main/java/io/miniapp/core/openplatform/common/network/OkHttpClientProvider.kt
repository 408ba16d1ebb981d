/*
 * Builds Retrofit instances for the open platform calls, each on a new OkHttp client limited to
 * HTTP/1.1 and the RESTRICTED_TLS connection spec. baseUrl must be set before retrofitFactory is
 * invoked, or checkNotNull throws IllegalStateException with the sign-in message. The client
 * chains header, session, retry and common-parameter interceptors, and logs at BASIC level on the
 * network side.
 */
package io.miniapp.core.openplatform.common.network

import com.squareup.moshi.Moshi
import io.miniapp.core.openplatform.common.network.interceptors.RetryInterceptor
import io.miniapp.core.openplatform.common.network.interceptors.SessionInterceptor
import io.miniapp.core.openplatform.common.network.ssl.CertUtil
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import webview.AppLogger
import webview.CommonParamsInterceptor
import webview.DefaultHeaderInterceptor
import webview.MoshiProvider
import webview.PrettyJsonLogger
import webview.RetrofitBuilder

object OkHttpClientProvider {
  /**
   * If getting the SSL config throws, the failure is logged and the builder is returned unchanged,
   * so the client keeps OkHttp's default socket factory and trust manager.
   */
  private fun addSocketFactory(builder: OkHttpClient.Builder): OkHttpClient.Builder {
    return try {
      val sslConfig = CertUtil.SslConfig.get()
      builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
    } catch (exception: Exception) {
      AppLogger.log(exception, "addSocketFactory failed")
      builder
    }
  }

  private fun createLoggingInterceptor(): HttpLoggingInterceptor {
    // BASIC logs each request and response line only, so no header or body, with its tokens
    // and session credentials, reaches the device log.
    val level = HttpLoggingInterceptor.Level.BASIC

    return HttpLoggingInterceptor(PrettyJsonLogger(level)).apply { this.level = level }
  }

  private fun createOkHttpClient(): OkHttpClient {
    val spec = ConnectionSpec.Builder(ConnectionSpec.RESTRICTED_TLS).build()
    // Raises OkHttp's per-host limit on concurrent requests from the default of 5 to 20.
    val dispatcher = Dispatcher().apply { maxRequestsPerHost = 20 }
    // Application interceptors run in the order they are added. The logger is a network
    // interceptor, so it sees each request that actually goes out, including each one the retry
    // interceptor sends again.
    return addSocketFactory(
        OkHttpClient.Builder()
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(DefaultHeaderInterceptor())
            .addInterceptor(SessionInterceptor())
            .addInterceptor(RetryInterceptor())
            .addInterceptor(CommonParamsInterceptor())
            .addNetworkInterceptor(createLoggingInterceptor()))
        .dispatcher(dispatcher)
        .connectionSpecs(listOf(spec))
        .build()
  }

  private val moshi: Moshi
    get() = MoshiProvider.moshi

  var baseUrl: String? = null

  var isInitialized: Boolean = false

  /**
   * baseUrl is read each time the lambda runs, not when the object is created. Each call also
   * builds a new OkHttpClient, so the clients share no connection pool or dispatcher.
   */
  val retrofitFactory: () -> Retrofit = {
    val url = checkNotNull(baseUrl) {
      "OkHttpClientProvider not initialized. Call OpenPlatformPlugin.signIn() first."
    }
    RetrofitBuilder(moshi).build(client = createOkHttpClient(), baseUrl = url)
  }
}
