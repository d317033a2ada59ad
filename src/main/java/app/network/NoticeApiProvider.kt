/*
 * Builds the Retrofit notice service with the shared Gson and OkHttp client. getApiBaseUrl() is
 * read when this runs, so a rebuild after a registry reset picks up the current host.
 */
package app.network

import app.speech.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NoticeApiProvider : () -> NoticeApi {

    override fun invoke(): NoticeApi {
        return Retrofit.Builder()
                .apply {
                    addConverterFactory(GsonConverterFactory.create(ApiClients.getGson()))
                    baseUrl(AppConfig.getApiBaseUrl())
                    client(ApiClients.getOkHttpClient())
                }
                .build()
                .create(NoticeApi::class.java)
    }
}
