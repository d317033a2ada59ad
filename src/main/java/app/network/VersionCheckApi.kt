/*
 * Declares the app health check call, sent with no parameters or headers.
 */
package app.network

import dev.mmd.easyjapanese.model.health.VersionCheckResult
import retrofit2.Call
import retrofit2.http.GET

interface VersionCheckApi {

    @GET("api/health/app")
    fun checkVersion(): Call<VersionCheckResult>
}
