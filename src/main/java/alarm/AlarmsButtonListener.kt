/*
 * Handles the alarms screen's two buttons by kind: kind 0 closes the screen, and any other kind
 * starts free-form speech recognition in the device language.
 */
package alarm

import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.Toast
import com.fentaza.chiami.R
import com.fentaza.chiami.alarms.AlarmsActivity
import java.util.Locale

internal class AlarmsButtonListener(
    private val activity: AlarmsActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.finish()
            // Start voice input
            else -> {
                val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                    .putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.speak_now))
                // Launching goes through editLauncher, so the recognized text returns to its
                // registered callback. Any exception here, such as no recognizer being installed,
                // only shows a toast.
                val result = runCatching {
                    activity.editLauncher.launch(speechIntent)
                }
                if (result.exceptionOrNull() != null) {
                    Toast.makeText(activity, R.string.voice_not_available, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
