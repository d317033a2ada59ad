/*
 * Builds the OkHttp client shared by the services, with a 30-second connect timeout.
 */
package app.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class OkHttpClientProvider : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {

        return OkHttpClient.Builder()
                .apply {
                    connectTimeout(30L, TimeUnit.SECONDS)
                    // Every request gains the resource header here.
                    addInterceptor(ResourceInterceptor())
                }
                .build()
    }
}
