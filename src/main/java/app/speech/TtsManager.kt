/*
 * Drives text-to-speech for the app. The engine is held weakly in speech, and TtsInitListener
 * reaches it through that field after init. speaking stays true until the utterance ends, fails or
 * cannot start. shutdown() stops and releases the engine and clears both fields.
 */
package app.speech

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.TextToSpeech.Engine
import android.widget.Toast
import dev.mmd.easyjapanese.R
import java.lang.ref.WeakReference
import java.util.Locale

class TtsManager(context: Context) {

    /**
     * The application context outlives screens; starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK, which is set below.
     */
    val context: Context = context.applicationContext

    companion object {

        const val UTTERANCE_ID = "TTS"
    }

    var speaking = false

    var speech: WeakReference<TextToSpeech>? = null

    fun shutdown() {
        speech?.get()?.apply {
            stop()
            shutdown()
        }
        speech = null
        speaking = false
    }

    fun speak(tts: TextToSpeech, text: String) {
        when (tts.isLanguageAvailable(Locale.JAPAN)) {
            TextToSpeech.LANG_AVAILABLE,
            TextToSpeech.LANG_COUNTRY_AVAILABLE,
            TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE -> {
                val params = Bundle().apply {
                    putInt(Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC)
                }
                // QUEUE_FLUSH drops anything queued or playing, and UTTERANCE_ID is what the
                // listener matches to clear speaking.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID)
            }
            TextToSpeech.LANG_MISSING_DATA -> {
                val intent = Intent().apply {
                    action = Engine.ACTION_INSTALL_TTS_DATA
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
                // No utterance starts on this path, so no callback would clear the flag.
                speaking = false
            }
            TextToSpeech.LANG_NOT_SUPPORTED -> {
                Toast.makeText(context, R.string.tts_language_not_supported, Toast.LENGTH_LONG).show()
                speaking = false
            }
        }
    }
}
