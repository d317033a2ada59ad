/*
 * Declares the word search call. It resolves against the dictionary base URL from
 * DictionaryApiProvider, not the news API one.
 */
package app.network

import dev.mmd.easyjapanese.model.dictionary.DictionarySearchApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface DictionaryApi {

    @GET("api/search/word")
    fun search(
            @Query("language") language: String,
            @Query("writing") writing: String,
            @Query("pronunciation") pronunciation: String
    ): Call<DictionarySearchApiResult>
}
