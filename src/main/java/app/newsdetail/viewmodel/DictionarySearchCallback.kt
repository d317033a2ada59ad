/*
 * Retrofit callback for a dictionary search: it posts the API result, or null, into the given
 * LiveData and clears the shared busy flag on every outcome, so another search can start.
 */
package app.newsdetail.viewmodel

import androidx.lifecycle.MutableLiveData
import dev.mmd.easyjapanese.model.dictionary.DictionarySearchApiResult
import dev.mmd.easyjapanese.model.dictionary.DictionarySearchResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DictionarySearchCallback(
    val state: MessageState,
    val resultData: MutableLiveData<DictionarySearchResult?>
) : Callback<DictionarySearchApiResult> {
    override fun onFailure(call: Call<DictionarySearchApiResult>, t: Throwable) {
        resultData.postValue(null)
        state.busy = false
    }

    override fun onResponse(call: Call<DictionarySearchApiResult>, response: Response<DictionarySearchApiResult>) {
        val body = response.body()
        // A response with no body, such as an HTTP error status, posts null exactly like a network
        // failure.
        if (body != null) {
            resultData.postValue(body.result)
            state.busy = false
        } else {
            resultData.postValue(null)
            state.busy = false
        }
    }
}
