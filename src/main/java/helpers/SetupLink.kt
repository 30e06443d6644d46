package helpers

import android.content.Context
import app.contacts.AppHelpers

/** The page that helps with setting Chiami up: the remote config's https "setup_url", or "". */
object SetupLink {
    fun url(context: Context): String =
        AppHelpers.loadConfig(context).optString("setup_url").trim().takeIf { it.startsWith("https://") }.orEmpty()
}
