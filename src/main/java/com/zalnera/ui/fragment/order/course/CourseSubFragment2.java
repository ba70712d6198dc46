/*
 * Hosts the shared App.gWebview for the course screen: it docks the web view into its container,
 * loads the basket page on first use or runs appToggle(0) otherwise, and runs the Save and Cancel
 * scripts. The parent CoursesFragment passes scripts in through executeJS and page messages
 * through valueMapChanged, which sets the type field that chooses which scripts the buttons run.
 * Setup is posted 50 ms after the view is created, so webView and the buttons stay unset until
 * then.
 */
package com.zalnera.ui.fragment.order.course;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zalnera.App;
import com.zalnera.R;
import com.zalnera.preference.GlobalData;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.control.ITWebView;
import com.zalnera.ui.fragment.order.OrderBaseFragment;

import java.util.HashMap;

public class CourseSubFragment2 extends OrderBaseFragment implements View.OnClickListener {

    ViewGroup layoutWebViewContainer;
    ITWebView webView;
    ViewGroup layoutOrderButtons;
    Button btnSave;
    Button btnCancel;

    /**
     * 0 after customizeWindow "1", where Save runs saveToppings() and Cancel
     * customize_popup_close(); 1 after displayChoices "1", where Save runs addChoice() and Cancel
     * loadCourse().
     */
    int type = 0;
    CoursesFragment parent;

    public CourseSubFragment2() {
    }

    public CourseSubFragment2(CoursesFragment parent) {
        this.parent = parent;
        // storeSettings, which updateUI needs for the basket URL, is assigned here; the
        // no-argument constructor does not set it.
        storeSettings = OrderManager.getStoreSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_course_2, container, false);
        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateUI runs 50 ms later on the main looper instead of directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        }, 50);
    }

    @Override
    public void updateUI() {
        /* Web client----------------------------------------------------------------*/
        layoutWebViewContainer =  mRootView.findViewById(R.id.layoutWebViewContainer);
        webView = App.gWebview;
        // Replaces the shared web view's client, so its page-finished callbacks come here from now
        // on.
        webView.setWebViewClient(new CustomWebViewClient());

        String token = OrderManager.getOrderToken();

        // For token abc123 the first load requests the basket URL with ?appstart=abc123&mode=all;
        // a web view that has already started only runs appToggle(0).
        if(!webView.isStarted()) {
            String url = String.format("%s?appstart=%s&mode=all", storeSettings.getOrderingBasketURL(), token);
            webView.loadUrl(url);
        } else {
            webView.loadUrl("javascript:appToggle(0);");
        }
        /* Save, cancel ...*/
        layoutOrderButtons = mRootView.findViewById(R.id.layoutOrderButtons);
        btnSave = mRootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnCancel = mRootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    public void executeJS(String url) {
        // Calls that arrive before the delayed updateUI has set webView are dropped.
        if(webView != null) {
            webView.executeJS(url);
        }
    }

    void valueMapChanged(HashMap<String, String> valueMap) {
        // customizeWindow "1" switches to customize mode and returns early, so displayChoices and
        // appToggle in the same map are not read.
        if(valueMap.containsKey("customizeWindow")
                && valueMap.get("customizeWindow").equals("1")){
            type = 0;
            showCommandButtons();
            return;
        }
        if(valueMap.containsKey("displayChoices")){
            String display = valueMap.get("displayChoices");
            if( display.equals("1")){
                type = 1;
                showCommandButtons();
            }else if( display.equals("0")){
                hideCommandButtons();
            }
        }
        // appToggle "0" docks the shared web view into this fragment's container and shows it;
        // other values are ignored.
        if(valueMap.containsKey("appToggle")){
            String appToggle = valueMap.get("appToggle");
            if( appToggle.equals("0")){
                App.dockingWebView(layoutWebViewContainer);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showCommandButtons(){
        // Call after type is set: the label is "save" in customize mode and "add" in choice mode.
        btnSave.setText((type == 0) ? R.string.save: R.string.add);
        layoutOrderButtons.setVisibility(View.VISIBLE);
    }

    void hideCommandButtons(){
        layoutOrderButtons.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // In customize mode Save also hides the bar; in choice mode it stays until Cancel
                // or a displayChoices "0" message.
                if (type == 0) {
                    webView.executeJS("javascript:saveToppings();");
                    layoutOrderButtons.setVisibility(View.INVISIBLE);
                } else {
                    webView.executeJS("javascript:addChoice();");
                }
                break;
            case R.id.btnCancel:
                if (type == 0) {
                    webView.executeJS("javascript:customize_popup_close();");
                } else {
                    webView.executeJS("javascript:loadCourse()");
                }
                layoutOrderButtons.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            // The initial appstart load docks and shows the view too.
            if(url.contains("appstart") ||
                    url.contains("show=all") ||
                    url.contains("appToggle")) {
                // Docks and shows the view only; this screen has no waiting dialog to dismiss.
                webView.setVisibility(View.VISIBLE);
                App.dockingWebView(layoutWebViewContainer);
            }

            // For every finished page, whatever its URL, the cookie string for that URL is stored
            // in GlobalData.
            String cookie = CookieManager.getInstance().getCookie(url);
            GlobalData.getInstance().setCookie(cookie);
        }
    }
}
