package com.zalnera.ui.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.preference.GlobalData;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The shared web view for the shop's basket page. The page reports its values through the
 * "Android" bridge as "key=value|key=value"; they become the GlobalData value map and a
 * WebValueMapChanged event on the main thread.
 */
public class ITWebView extends WebView {
    private boolean isStarted = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ITWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Page scripts reach JSInterface as window.Android.
        addJavascriptInterface(new JSInterface(), "Android");
    }

    @Override
    public void loadUrl(String url) {
        // The start page carries the order token; once it is loaded the page only needs toggling.
        if (url.contains("appstart=")) {
            isStarted = true;
        }
        super.loadUrl(url);
    }

    public void executeJS(String script) {
        // Goes through loadUrl, so the script needs the "javascript:" scheme.
        loadUrl(script);
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    public class JSInterface {
        @JavascriptInterface
        public void sendData(String data) {
            // Null or empty data leaves the current value map as it is.
            if (TextUtils.isEmpty(data)) return;

            final HashMap<String, String> valueMap = new HashMap<>();
            for (String pair : TextUtils.split(data, "\\|")) {
                // Limit 2 keeps "=" inside values: "a=b=c" gives key "a" and value "b=c". Pairs
                // without "=" are skipped, and a repeated key keeps its last value.
                String[] subs = pair.split("=", 2);
                if (subs.length > 1) valueMap.put(subs[0], subs[1]);
            }

            // Bridge calls arrive on a WebView background thread; GlobalData and the subscribers
            // are touched only on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GlobalData.getInstance().setValueMap(valueMap);
                    EventBus.getDefault().post(new WebValueMapChanged(valueMap));
                }
            });
        }
    }
}
