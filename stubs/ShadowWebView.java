/*
 * Stand-in for the WebView's browser engine, which Robolectric does not run: on top of
 * Robolectric's own WebView shadow, it finishes each page load (the WebViewClient's
 * onPageStarted and onPageFinished) and answers each evaluateJavascript with an empty object
 * "{}", both on the UI thread. No page is rendered and no script is run.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebView.class)
public class ShadowWebView extends org.robolectric.shadows.ShadowWebView {

    private static final String EMPTY_RESULT = "{}";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Robolectric's shadow then calls the client's onPageStarted and onPageFinished.
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveValue(EMPTY_RESULT);
            }
        });
    }
}
