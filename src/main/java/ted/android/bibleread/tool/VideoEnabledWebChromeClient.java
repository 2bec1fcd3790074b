/*
 * Swaps between the page and a full-screen video when the WebView asks. onShowCustomView keeps the
 * video view and its callback and puts the video in the video layout over the hidden page.
 * onHideCustomView undoes each step in reverse and tells the WebView the video is gone. The fields
 * tie the two calls together, so a hide only acts after a show.
 */
package ted.android.bibleread.tool;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Puts a page's full-screen video into the activity's video layout, hiding the page's own view,
 * and puts the page back when the video leaves full screen. Each change is reported through the
 * callback set with setOnToggledFullscreen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private View videoView;
    /**
     * Given by the WebView with the video; called once, when the video is hidden.
     */
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * activityNonVideoView holds the page, activityVideoView is the layout the video fills and
     * loadingView shows while the video loads. webView is the page's view.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE keeps the page's layout in place while the video covers it.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // With no video shown there is nothing to undo; this also stops a second hide.
        if (videoView == null) return;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoView = null;
        // The fields are cleared before the callback runs, so a hide that it triggers returns at
        // the check above.
        CustomViewCallback callback = videoViewCallback;
        videoViewCallback = null;
        if (callback != null) callback.onCustomViewHidden();
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Shown by the WebView while the video loads; null if none was given.
        return loadingView;
    }
}
