/*
 * Holds the message LiveData used by the report callbacks and the busy flag cleared by dictionary
 * searches.
 */
package app.newsdetail.viewmodel

import androidx.lifecycle.MutableLiveData
import app.lazy.ValueHolder

class MessageState(
    val message: MutableLiveData<ValueHolder<Int>>
) {
    var busy: Boolean = false
}
