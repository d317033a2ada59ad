/*
 * Builds the Retrofit favorite service on the shared Gson and OkHttp client. getApiBaseUrl() is
 * read at build time, so a service rebuilt after a registry reset uses the current origin and
 * speed-up setting.
 */
package app.network

import app.speech.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FavoriteApiProvider : () -> FavoriteApi {

    override fun invoke(): FavoriteApi {
        return Retrofit.Builder()
                .apply {
                    addConverterFactory(GsonConverterFactory.create(ApiClients.getGson()))
                    baseUrl(AppConfig.getApiBaseUrl())
                    client(ApiClients.getOkHttpClient())
                }
                .build()
                .create(FavoriteApi::class.java)
    }
}
