/*
 * Builds the Retrofit version check service with the shared Gson and OkHttp client. It uses the
 * base URL from getApiBaseUrl() as it stands at build time, so a rebuild after a registry reset
 * follows config changes.
 */
package app.network

import app.speech.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class VersionCheckApiProvider : () -> VersionCheckApi {

    override fun invoke(): VersionCheckApi {
        return Retrofit.Builder()
                .apply {
                    addConverterFactory(GsonConverterFactory.create(ApiClients.getGson()))
                    baseUrl(AppConfig.getApiBaseUrl())
                    client(ApiClients.getOkHttpClient())
                }
                .build()
                .create(VersionCheckApi::class.java)
    }
}
