/*
 * Process-wide singleton holding live data for messages and the unique id, plus the dialog and a
 * shown flag.
 */
package app.network

import android.app.AlertDialog
import androidx.lifecycle.MutableLiveData

class MessageDialogManager private constructor() {

    companion object {

        @Volatile
        private var instance: MessageDialogManager? = null

        fun getInstance(): MessageDialogManager {
            // Double-checked locking: instance is volatile, and the second null check under the
            // lock keeps two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: MessageDialogManager().also {
                    instance = it
                }
            }
        }
    }

    @get:JvmName("messagesValue") private val messages by lazy { MutableLiveData<String>() }

    private val errors by lazy { MutableLiveData<String>() }

    /**
     * Observed by the main screen, which refreshes its options menu when the value changes.
     */
    val uniqueId by lazy { MutableLiveData<String>() }

    var shown = false

    var dialog: AlertDialog? = null

    fun getMessages(): MutableLiveData<String> {
        return messages
    }
}
