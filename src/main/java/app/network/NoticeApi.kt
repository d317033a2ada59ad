/*
 * Declares notice calls: a paged list, and one notice's content in a given language.
 */
package app.network

import dev.mmd.easyjapanese.model.notice.NoticeContentApiResult
import dev.mmd.easyjapanese.model.notice.NoticeListApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

interface NoticeApi {

    @GET("api/notice/list")
    fun listNotices(
            @Query("size") size: Int,
            @Query("page") page: Int,
            @HeaderMap headers: Map<String, String>
    ): Call<NoticeListApiResult>

    /**
     * noticeId is a Long placed in the path, so 42 and "en" give "api/notice/42/content/en".
     */
    @GET("api/notice/{noticeId}/content/{language}")
    fun getNoticeContent(
            @Path("noticeId") noticeId: Long,
            @Path("language") language: String,
            @HeaderMap headers: Map<String, String>
    ): Call<NoticeContentApiResult>
}
