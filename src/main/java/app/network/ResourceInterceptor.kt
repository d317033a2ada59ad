/*
 * Tags each outgoing request with a resource header: "cdn" when globalSpeedUp is on and "oss"
 * otherwise. The setting is read per request, so a toggle applies without rebuilding the client.
 */
package app.network

import app.speech.AppConfig
import okhttp3.Interceptor
import okhttp3.Response

class ResourceInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val headers = request.headers().newBuilder().add("resource", if (AppConfig.globalSpeedUp) "cdn" else "oss").build()
        return chain.proceed(request.newBuilder().headers(headers).build())
    }
}
