/*
 * Declares the favorite calls: paged listing, per-news state, add and remove. Each takes its
 * request headers from the caller through a header map.
 */
package app.network

import dev.mmd.easyjapanese.model.favorite.FavoriteAddApiResult
import dev.mmd.easyjapanese.model.favorite.FavoriteListApiResult
import dev.mmd.easyjapanese.model.favorite.FavoriteRemoveApiResult
import dev.mmd.easyjapanese.model.favorite.FavoriteStateApiResult
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FavoriteApi {

    @GET("api/favorite/list")
    fun listFavorites(
            @Query("size") size: Int,
            @Query("page") page: Int,
            @HeaderMap headers: Map<String, String>
    ): Call<FavoriteListApiResult>

    /**
     * newsId goes into the path here, but into the query string for add and remove.
     */
    @GET("api/news/favorite_state/{newsId}")
    fun getFavoriteState(
            @Path("newsId") newsId: String,
            @HeaderMap headers: Map<String, String>
    ): Call<FavoriteStateApiResult>

    @POST("api/favorite/add")
    fun addFavorite(
            @Query("newsId") newsId: String,
            @HeaderMap headers: Map<String, String>
    ): Call<FavoriteAddApiResult>

    /**
     * Retrofit sends this DELETE without a body, so newsId travels as a query parameter.
     */
    @DELETE("api/favorite/remove")
    fun removeFavorite(
            @Query("newsId") newsId: String,
            @HeaderMap headers: Map<String, String>
    ): Call<FavoriteRemoveApiResult>
}
