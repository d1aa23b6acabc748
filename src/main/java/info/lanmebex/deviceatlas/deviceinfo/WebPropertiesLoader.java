package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the WebView's properties: its user agent at once, and what a script reports once a
 * blank page has loaded.
 */
class WebPropertiesLoader {
    private static final String TAG = WebPropertiesLoader.class.getName();

    private static final String USER_AGENT = "userAgent";
    private static final String BLANK_PAGE = "about:blank";
    private static final String SCRIPT = "(function() { return {"
        + "screenWidth: screen.width, screenHeight: screen.height,"
        + " devicePixelRatio: window.devicePixelRatio}; })();";

    /**
     * Kept to build the WebView on its UI thread; the loader may be built on any thread.
     */
    private final Activity activity;

    WebPropertiesLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once; partial then completed reach the response on the UI thread.
     */
    void load(final DataCollectorTask.AsyncResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebView webView = new WebView(activity);
                final String userAgent = webView.getSettings().getUserAgentString();
                response.partial(asProperties(userAgentProperties(userAgent)));

                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        view.evaluateJavascript(SCRIPT, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                response.completed(asProperties(scriptProperties(userAgent, value)));
                                webView.destroy();
                            }
                        });
                    }
                });
                webView.loadUrl(BLANK_PAGE);
            }
        });
    }

    private static JSONObject userAgentProperties(String userAgent) {
        JSONObject props = new JSONObject();
        try {
            props.put(USER_AGENT, userAgent);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return props;
    }

    /**
     * The user agent and every value of the script's result. A result that is not a JSON object
     * is logged, and the user agent is reported alone.
     */
    private static JSONObject scriptProperties(String userAgent, String scriptResult) {
        JSONObject props = userAgentProperties(userAgent);
        try {
            JSONObject result = new JSONObject(scriptResult);
            Iterator<String> keys = result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                props.put(key, result.get(key));
            }
        } catch (JSONException e) {
            Log.d(TAG, "Could not read the script result: " + scriptResult);
        }
        return props;
    }

    private static Properties asProperties(final JSONObject props) {
        return new Properties() {
            @Override
            public JSONObject getProperties() {
                return props;
            }
        };
    }
}
