/*
 * Forwards only the text present after each edit to the lambda; the before and during callbacks do
 * nothing.
 */
package app.ui.watcher

import android.text.Editable
import android.text.TextWatcher

class TextWatcherAdapter(val listener: (String) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        listener(editable.toString())
    }
}
