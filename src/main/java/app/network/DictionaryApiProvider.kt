/*
 * Builds the Retrofit dictionary service with the shared Gson and OkHttp client.
 */
package app.network

import app.speech.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DictionaryApiProvider : () -> DictionaryApi {

    override fun invoke(): DictionaryApi {
        return Retrofit.Builder()
                .apply {
                    addConverterFactory(GsonConverterFactory.create(ApiClients.getGson()))
                    baseUrl(AppConfig.apiOrigin?.plus(AppConfig.dictionaryPath) ?: if (AppConfig.globalSpeedUp) {
                        "https://cdn.service.example${AppConfig.dictionaryPath}"
                    } else {
                        "https://service.example${AppConfig.dictionaryPath}"
                    })
                    client(ApiClients.getOkHttpClient())
                }
                .build()
                .create(DictionaryApi::class.java)
    }
}
