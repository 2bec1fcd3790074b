/*
 * A WebView declared in layout XML that adds no behaviour; its chrome client handles full-screen
 * video.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the live page, whose full-screen video VideoEnabledWebChromeClient shows.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
