package webview

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the query parameters every API call carries: the client platform. */
class CommonParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder().setQueryParameter("platform", "android").build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
