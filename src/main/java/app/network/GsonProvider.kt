/*
 * Builds the shared Gson, which writes null fields as JSON null instead of dropping them.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonProvider : () -> Gson {

    override fun invoke(): Gson {
        return GsonBuilder()
                .serializeNulls()
                .create()
    }
}
