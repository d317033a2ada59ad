/*
 * Callback for an explanation report: it posts the report-succeeded message on a 2xx response,
 * ignores other statuses, logs failures and never touches busy.
 */
package app.newsdetail.viewmodel

import dev.mmd.easyjapanese.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.lazy.ValueHolder

class ReportExplanationCallback(val state: MessageState) : Callback<Void> {
    override fun onFailure(call: Call<Void>, t: Throwable) {
        t.printStackTrace()
    }

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (response.isSuccessful) {
            state.message.postValue(ValueHolder(R.string.report_succeed))
        }
    }
}
