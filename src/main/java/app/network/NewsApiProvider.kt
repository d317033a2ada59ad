/*
 * Builds the Retrofit news service from the shared Gson and OkHttp client and from the base URL
 * current when it runs. A rebuild after a registry reset therefore follows config changes.
 */
package app.network

import app.speech.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NewsApiProvider : () -> NewsApi {

    override fun invoke(): NewsApi {
        return Retrofit.Builder()
                .apply {
                    addConverterFactory(GsonConverterFactory.create(ApiClients.getGson()))
                    baseUrl(AppConfig.getApiBaseUrl())
                    client(ApiClients.getOkHttpClient())
                }
                .build()
                .create(NewsApi::class.java)
    }
}
