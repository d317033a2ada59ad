/*
 * Completes TtsManager's speech setup once the engine reports its init result. On success it sets
 * Japanese, tracks when the utterance ends and speaks the stored text. On failure it warns and
 * shuts the manager down.
 */
package app.speech

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.widget.Toast
import dev.mmd.easyjapanese.R
import java.util.Locale

class TtsInitListener(private val manager: TtsManager, private val text: String) : TextToSpeech.OnInitListener {

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // The engine is reached through the manager's weak reference; if that was cleared or
            // collected, nothing is spoken.
            manager.speech?.get()?.apply {
                language = Locale.JAPAN
                setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {}

                    override fun onDone(utteranceId: String) {
                        // Only the manager's own utterance clears speaking; other ids are ignored.
                        if (utteranceId == TtsManager.UTTERANCE_ID) {
                            manager.speaking = false
                        }
                    }

                    override fun onError(utteranceId: String) {
                        if (utteranceId == TtsManager.UTTERANCE_ID) {
                            manager.speaking = false
                        }
                    }
                })
                manager.speak(this, text)
            }
        } else {
            Toast.makeText(manager.context, R.string.tts_initialize_failed, Toast.LENGTH_LONG).show()
            manager.shutdown()
        }
    }
}
