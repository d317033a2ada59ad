/*
 * Declares news calls: paged lists per source, a detail in one language, and reports for a word
 * and an explanation.
 */
package app.network

import dev.mmd.easyjapanese.model.newsdetail.NewsDetailApiResult
import dev.mmd.easyjapanese.model.newslist.NewsListApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsApi {

    @GET("api/news/{source}")
    fun getNewsList(
            @Path("source") source: String,
            @Query("size") size: Int,
            @Query("page") page: Int,
            @HeaderMap headers: Map<String, String>
    ): Call<NewsListApiResult>

    /**
     * Both path segments are filled by name, so newsId "abc" and language "en" give
     * "api/news/detail/abc/en".
     */
    @GET("api/news/detail/{newsId}/{language}")
    fun getNewsDetail(
            @Path("newsId") newsId: String,
            @Path("language") language: String,
            @HeaderMap headers: Map<String, String>
    ): Call<NewsDetailApiResult>

    /**
     * Call<Void> reads no response body, and these two report calls send no caller headers.
     */
    @POST("api/report/word")
    fun reportWord(@Query("surface") surface: String): Call<Void>

    @POST("api/report/explanation")
    fun reportExplanation(@Query("explanationId") explanationId: Long): Call<Void>
}
