/*
 * Builds a Retrofit for a given OkHttp client and base URL, using the given Moshi for bodies.
 */
package webview

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RetrofitBuilder(private val moshi: Moshi) {
    /**
     * Retrofit rejects a base URL whose path does not end in a slash.
     */
    fun build(client: OkHttpClient, baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
}
