/*
 * Shares one Gson and one OkHttp client across the Retrofit services. Each service is built on
 * first access and registered with registry. After registry.reset() it is rebuilt and reads the
 * base URL afresh.
 */
package app.network

import app.lazy.ResetRegistry
import app.lazy.ResettableLazy

class ApiClients {

    companion object {

        /**
         * JvmName keeps this getter's JVM name from clashing with getGson().
         */
        @get:JvmName("gsonValue") private val gson by lazy(GsonProvider())

        // Collects the services created so far so that they can be reset and rebuilt.
        internal val registry =
                ResetRegistry()

        @get:JvmName("okHttpClientValue") private val okHttpClient by lazy(OkHttpClientProvider())

        /**
         * Companion properties initialize top-down, so registry must sit above these delegates,
         * which capture it when they are constructed.
         */
        val newsService: NewsApi by ResettableLazy(registry, NewsApiProvider())

        val favoriteService: FavoriteApi by ResettableLazy(registry, FavoriteApiProvider())

        val versionCheckService: VersionCheckApi by ResettableLazy(registry, VersionCheckApiProvider())

        val dictionaryService: DictionaryApi by ResettableLazy(registry, DictionaryApiProvider())

        val noticeService: NoticeApi by ResettableLazy(registry, NoticeApiProvider())

        fun getOkHttpClient() = okHttpClient

        fun getGson() = gson
    }
}
