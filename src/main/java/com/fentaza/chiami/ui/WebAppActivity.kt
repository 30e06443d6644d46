package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

/** Shows a web page of the app's own site, or another https page, inside the app. */
class WebAppActivity : BaseActivity() {

    companion object {
        private const val HOST = "nimbo.example"

        @JvmStatic
        fun intent(context: Context, url: String, title: String): Intent =
            Intent(context, WebAppActivity::class.java).putExtra("url", url).putExtra("title", title)

        /** True for an https address on the app's own site. */
        @JvmStatic
        fun isChiami(uri: Uri): Boolean =
            uri.scheme == "https" && uri.host.let { it == HOST || it?.endsWith(".$HOST") == true }

        @JvmStatic fun onButtonClick(a: WebAppActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onFileChosen(a: WebAppActivity, uri: Uri?): Unit = throw NotImplementedError("issue 9")
    }
}
