/*
 * Keeps a web panel's close button, container layout, title text and WebView as public final
 * fields, each assigned once from the views the constructor receives.
 */
package app.databinding;

import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WebPanelViews {
    public final ImageButton closeButton;
    public final LinearLayout container;
    public final TextView titleText;
    public final WebView webView;

    public WebPanelViews(LinearLayout root, ImageButton closeButton, LinearLayout container,
                         TextView titleText, WebView webView) {
        this.closeButton = closeButton;
        this.container = container;
        this.titleText = titleText;
        this.webView = webView;
    }
}
