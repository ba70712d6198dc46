/*
 * Shows the basket. It is either an empty-state screen that starts a new order, or, when an order
 * token exists and the stored basket count is not "0", an app-wide web view docked here that runs
 * the checkout page. The two sides talk in both directions: button taps call page functions
 * through executeJS, and the page reports its state as WebValueMapChanged events.
 * processMessageEvent turns those into command-button, waiting-dialog, navigation-lock, popup and
 * goodbye-screen changes. The field type remembers whether the last mode was order completion or
 * customisation, which decides the labels and the page functions behind Complete and Back. The
 * non-empty layout's views are looked up only in that branch of initUI, so handlers that touch
 * them assume the basket was non-empty.
 */
package com.zalnera.ui.fragment.basket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zalnera.App;
import com.zalnera.R;
import com.zalnera.model.eventbus.ClearOrderEvent;
import com.zalnera.model.eventbus.ControlNavigatingEvent;
import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.control.ITWebView;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderFragment;
import com.zalnera.utils.ImageUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class BasketFragment extends BaseFragment implements View.OnClickListener {

    View layoutLoading;
    View layoutEmptyBasket;
    View layoutNonEmptyBasket;
    View layoutCommandButtons;
    Button btnStartOrder;
    Button btnCompleteOrder;
    Button btnComplete;
    Button btnBack;
    ITWebView webView;

    ViewGroup layoutWebViewContainer;

    /**
     * Set on the first appToggle value of "1", so the web view is revealed only once per fragment
     * instance.
     */
    boolean isAttached = false;

    int type = 0; // 0: complete order, 1: customization

    boolean isSubmittedOnCheckout = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_basket, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The UI build is posted 50 ms later on a Handler tied to the calling thread's looper, so
        // it runs after the current view-creation pass has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        }, 50);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The container views are looked up again on every call, so initUI, which can also run again
     * from a basketItems event, always works on this view's layouts.
     */
    @Override
    public void updateUI() {
        loadLogoIfNeeded();
        layoutLoading = mRootView.findViewById(R.id.layoutLoading);

        // Content layout
        layoutEmptyBasket = mRootView.findViewById(R.id.layoutEmptyBasket);
        layoutNonEmptyBasket = mRootView.findViewById(R.id.layoutNonEmptyBasket);

        initUI();
    }

    private void initUI() {

        boolean isNonEmptyBasket = false;
        String orderToken = OrderManager.getOrderToken();

        // The basket counts as non-empty only with a non-empty order token and a stored count
        // other than the string "0". For example, a token with count "3" shows the web view, and a
        // token with count "0" shows the empty layout.
        if (!TextUtils.isEmpty(orderToken) && !OrderManager.getBasketItems().equals("0")){
            isNonEmptyBasket =true;
        }

        if (isNonEmptyBasket) {
            layoutEmptyBasket.setVisibility(View.GONE);
            layoutNonEmptyBasket.setVisibility(View.VISIBLE);

            // Non-Empty layout
            btnCompleteOrder = mRootView.findViewById(R.id.btnCompleteOrder);
            btnCompleteOrder.setOnClickListener(this);

            layoutCommandButtons = mRootView.findViewById(R.id.layoutCommandButtons);

            btnComplete = mRootView.findViewById(R.id.btnComplete);
            btnComplete.setOnClickListener(this);

            btnBack = mRootView.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(this);

            // The loading layout stays INVISIBLE until a later appToggle event lets addWebView
            // hide it.
            initializeWebView();

        } else {
            // GONE rather than INVISIBLE here, because no page is loading for an empty basket.
            layoutLoading.setVisibility(View.GONE);

            layoutEmptyBasket.setVisibility(View.VISIBLE);
            layoutNonEmptyBasket.setVisibility(View.GONE);

            // Empty layout
            btnStartOrder = mRootView.findViewById(R.id.btnStartOrder);
            btnStartOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFragment(new OrderFragment(), true);
                }
            });
        }
    }

    private void loadLogoIfNeeded() {
        ImageView ivLogo = mRootView.findViewById(R.id.ivHeadLogo);
        if (storeSettings != null && storeSettings.getImage2() != null) {
            String imagePath = storeSettings.getImage2().getImageUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageUtil.displayImage(ivLogo, imagePath,  null);
            }
        }
    }

    private void initializeWebView() {
        layoutWebViewContainer = mRootView.findViewById(R.id.layoutWebViewContainer);

        // INVISIBLE keeps the loading view's space while the hidden web view is docked and the
        // page prepares.
        layoutLoading.setVisibility(View.INVISIBLE);

        // App.gWebview is one instance shared by the app. dockingWebView places it in this
        // container, and it stays invisible until addWebView reveals it.
        webView = App.gWebview;
        webView.setVisibility(View.INVISIBLE);
        App.dockingWebView(layoutWebViewContainer);

        // Calls the page's appToggle(1); the view is revealed only when the page later reports an
        // appToggle value of "1".
        webView.executeJS("javascript:appToggle(1);");
    }

    @Override
    public void processMessageEvent(WebValueMapChanged event) {
        super.processMessageEvent(event);

        // Each key is checked on its own, so one event can carry several keys, and they are
        // handled in the order written below.
        HashMap<String, String> valueMap = event.getValueMap();
        if (valueMap != null) {
            if (valueMap.containsKey("appToggle")) {
                String status = valueMap.get("appToggle");
                // Only the first "1" reveals the web view; later ones are ignored through
                // isAttached.
                if (status.equals("1") && !isAttached) {
                    addWebView();
                    isAttached = true;
                }
            }

            if (valueMap.containsKey("popup")) {
                String str = valueMap.get("popup");
                processPopup(str);
            }

            if (valueMap.containsKey("completeOrder")) {
                String str = valueMap.get("completeOrder");
                // type is set before the buttons change so showCommandButtons picks the Complete
                // and Back labels. Unlike customizeWindow, any value other than "1" hides the
                // buttons here.
                type = 0;
                if (str.equals("1")) {
                    showCommandButtons();
                } else {
                    hideCommandButtons();
                }
            }

            if (valueMap.containsKey("customizeWindow")) {
                String str = valueMap.get("customizeWindow");
                // Customisation mode uses the Save and Cancel labels. Only "0" hides the buttons,
                // and any other value besides "1" leaves them as they are.
                type = 1;
                if (str.equals("1")) {
                    showCommandButtons();
                } else if (str.equals("0")) {
                    hideCommandButtons();
                }
            }

            // The page drives the waiting dialog; values other than "1" and "0" are ignored.
            if (valueMap.containsKey("fullPageLoad")) {
                String str = valueMap.get("fullPageLoad");
                if (str.equals("1")) {
                    showWaitingDialog();
                } else if (str.equals("0")) {
                    hideWaitingDialog();
                }
            }

            if (valueMap.containsKey("paypal")) {
                String str = valueMap.get("paypal");
                if (str.equals("1")) {
                    // During PayPal the command buttons are hidden and
                    // ControlNavigatingEvent(false) asks listeners to block navigation. Any other
                    // value re-enables navigation but does not bring the buttons back.
                    layoutCommandButtons.setVisibility(View.GONE);

                    // Disable navigating
                    EventBus.getDefault().post(new ControlNavigatingEvent(false));
                } else {
                    // Enable navigating
                    EventBus.getDefault().post(new ControlNavigatingEvent(true));
                }
            }

            if (valueMap.containsKey("call")) {
                String str = valueMap.get("call");
                // Only "goodbye" ends the order: the dialog is hidden, a toast confirms,
                // ClearOrderEvent tells listeners to drop the order data, and the goodbye screen
                // is opened.
                if (str.equals("goodbye")) {
                    hideWaitingDialog();

                    showToast("Your order is successfully sent. Thanks for your order.");

                    // Clear previous ordering data and order settings
                    EventBus.getDefault().post(new ClearOrderEvent());

                    addFragment(new GoodByeFragment(), true);
                }
            }

            if (valueMap.containsKey("basketItems")) {
                String str = valueMap.get("basketItems");
                // initUI re-reads the stored token and count to choose between the empty and
                // non-empty layouts again.
                if (str.equals("0")) {
                    initUI();
                }
            }


        }
    }

    /**
     * Uses the non-empty layout's views found in initUI. Type 0 gives Complete and Back, type 1
     * gives Save and Cancel, and the Complete Order button is hidden while they show.
     */
    private void showCommandButtons() {
        btnComplete.setText(type==0?R.string.complete:R.string.save);
        btnBack.setText(type==0?R.string.back:R.string.cancel);
        layoutCommandButtons.setVisibility(View.VISIBLE);
        btnCompleteOrder.setVisibility(View.INVISIBLE);
    }

    private void hideCommandButtons() {
        layoutCommandButtons.setVisibility(View.INVISIBLE);
        btnCompleteOrder.setVisibility(View.VISIBLE);
    }

    /**
     * Deferred by 50 ms like updateUI. It hides the loading view and shows the Complete Order
     * button and then the docked web view.
     */
    private void addWebView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
                btnCompleteOrder.setVisibility(View.VISIBLE);

                webView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCompleteOrder:
                // Asks the page to begin completion; the page's completeOrder values then show or
                // hide the command buttons.
                webView.executeJS("javascript:requestComplete();");
                break;
            case R.id.btnComplete:
                // type chooses the page function: submitOrder or saveToppings for Complete, and
                // backToOrder or customize_popup_close for Back.
                if (type == 0) {
                    webView.executeJS("javascript:submitOrder();");
                } else {
                    webView.executeJS("javascript:saveToppings();");
                }
                break;
            case R.id.btnBack:
                if (type == 0) {
                    webView.executeJS("javascript:backToOrder();");
                } else {
                    webView.executeJS("javascript:customize_popup_close();");
                }
                break;
            default:
                break;
        }
    }

    private void processPopup(String str) {
        // A null or empty string shows no popup.
        if (TextUtils.isEmpty(str)) return;

        hideWaitingDialog();

        // Every U+00C2 character is removed before the text is split.
        String text = str.replace("\u00c2", "");

        // Popup fields: type, message, ok function, cancel function
        String delims = "\u00ac";
        // Fields are split on U+00AC. For example, "2¬Remove item?¬removeIt()¬keep()" gives type
        // "2", the message "Remove item?", the OK function removeIt() and the Cancel function
        // keep().
        String[] tokens = TextUtils.split(text, delims);

        // This local type shadows the field type, so a popup never changes the order or
        // customisation mode.
        String message, okFunc, cancelFunc, type;
        type = "0";
        okFunc = "";
        cancelFunc = "";
        message = "";

        // Missing fields keep the defaults set above. With only "1¬Hi", reading tokens[2] throws,
        // the exception is caught, and both functions stay empty.
        try {
            type = tokens[0];
            message = tokens[1];
            okFunc = tokens[2];
            cancelFunc = tokens[3];
        } catch (Exception e) {
        }

        // Construct a dialog builder object
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert);

        // Type 1 adds an OK button, type 2 adds OK and Cancel, and type 3 adds Yes and No. Type
        // "0" or any unknown type gives a message with no buttons. Each button runs javascript:
        // followed by its function, and is skipped when the web view is null.
        if (type.equals("1")) {
            // onclick listener for Ok function
            final String finalOkFunc = okFunc;
            dlgBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (webView != null) {
                        webView.executeJS("javascript:" + finalOkFunc);
                    }
                }
            });
        } else if (type.equals("2")) {
            // onclick listener for Ok function
            final String finalOkFunc = okFunc;
            dlgBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (webView != null) {
                        webView.executeJS("javascript:" + finalOkFunc);
                    }
                }
            });

            // onclick listener for Cancel function
            final String finalCancelFunc = cancelFunc;
            dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (webView != null) {
                        webView.executeJS("javascript:" + finalCancelFunc);
                    }
                }
            });
        } else if (type.equals("3")) {
            // onclick listener for Yes function
            final String finalOkFunc = okFunc;
            dlgBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (webView != null) {
                        webView.executeJS("javascript:" + finalOkFunc);
                    }
                }
            });

            // onclick listener for No function
            final String finalCancelFunc = cancelFunc;
            dlgBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (webView != null) {
                        webView.executeJS("javascript:" + finalCancelFunc);
                    }
                }
            });
        }

        // Display the dialog on the screen
        dlgBuilder.show();
    }
}
