package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.databinding.WebPanelViews
import app.lock.PhoneLauncher
import com.fentaza.chiami.R

/** Shows a web page of the app's own site, or another https page, inside the app. */
class WebAppActivity : BaseActivity() {

    private lateinit var views: WebPanelViews
    /** The page's pending file request, answered by [onFileChosen]. */
    private var pendingFiles: ValueCallback<Array<Uri>>? = null
    @Suppress("UNCHECKED_CAST")
    private val chooseFile = registerForActivityResult(ActivityResultContracts.GetContent(), BaseResultHandler(this, 6) as ActivityResultCallback<Uri?>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_panel)
        views = WebPanelViews(requireViewById(R.id.webPanel), requireViewById(R.id.webCloseButton),
            requireViewById(R.id.webHeader), requireViewById(R.id.webTitle), requireViewById(R.id.webPage))
        val url = intent.getStringExtra("url")
        // Only https pages open here; any other address goes to the browser.
        if (url == null || Uri.parse(url).scheme != "https") {
            if (url != null && !PhoneLauncher.startIntent(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))) PhoneLauncher.showToast(this)
            finish()
            return
        }
        views.titleText.text = intent.getStringExtra("title").orEmpty()
        views.closeButton.setOnClickListener(ActivityClickListener(12, this))
        // Scripts run only on the app's own site.
        views.webView.settings.javaScriptEnabled = isChiami(Uri.parse(url))
        views.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.scheme == "https") return false
                // Other links (tel:, mailto:, market:, ...) go to the app that handles them.
                if (!PhoneLauncher.startIntent(this@WebAppActivity, Intent(Intent.ACTION_VIEW, request.url))) {
                    PhoneLauncher.showToast(this@WebAppActivity)
                }
                return true
            }
        }
        views.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                pendingFiles?.onReceiveValue(null)
                pendingFiles = callback
                chooseFile.launch(params.acceptTypes.firstOrNull { it.isNotBlank() } ?: "*/*")
                return true
            }
        }
        views.webView.loadUrl(url)
    }

    companion object {
        private const val HOST = "nimbo.example"

        @JvmStatic
        fun intent(context: Context, url: String, title: String): Intent =
            Intent(context, WebAppActivity::class.java).putExtra("url", url).putExtra("title", title)

        /** True for an https address on the app's own site. */
        @JvmStatic
        fun isChiami(uri: Uri): Boolean =
            uri.scheme == "https" && uri.host.let { it == HOST || it?.endsWith(".$HOST") == true }

        /** Back: the page's previous page, or else close the screen. */
        @JvmStatic fun onButtonClick(a: WebAppActivity, view: View) {
            if (a.views.webView.canGoBack()) a.views.webView.goBack() else a.finish()
        }

        /** The file picked for the page, or null when the pick was cancelled. */
        @JvmStatic fun onFileChosen(a: WebAppActivity, uri: Uri?) {
            a.pendingFiles?.onReceiveValue(uri?.let { arrayOf(it) })
            a.pendingFiles = null
        }
    }
}
