/*
 * Shows the store information screen: a header logo and five buttons that open the opening-hours
 * screen, the phone dialer, an email client, the store website and the privacy policy page.
 * onViewCreated wires every button to the single onClick, which dispatches on the view id. For
 * opening hours, phone and email, a single-store setup uses the first store directly, while a
 * multi-store setup shows a dialog of store names and the tapped index picks the store from the
 * same list. The website button is hidden when no URL is configured, and showWebsite checks the
 * URL again before opening it.
 */
package com.zalnera.ui.fragment.info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.Config;
import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.GlobalData;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.utils.ImageUtil;

import java.util.ArrayList;

public class InfoFragment extends BaseFragment implements View.OnClickListener {

    Button btnOpeningHours;
    Button btnPhoneUs;
    Button btnEmailUs;
    Button btnWebsite;
    Button btnPrivacyPolicy;

    /**
     * Starts empty so the website button stays hidden when reading the settings fails; showWebsite
     * reads the value set in onViewCreated.
     */
    String webSiteUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the buttons are looked up, but the logo does not depend on them.
        loadLogoIfNeeded();

        btnOpeningHours = mRootView.findViewById(R.id.btnOpeningHours);
        btnOpeningHours.setOnClickListener(this);

        btnPhoneUs = mRootView.findViewById(R.id.btnPhoneUs);
        btnPhoneUs.setOnClickListener(this);

        btnEmailUs = mRootView.findViewById(R.id.btnEmailUs);
        btnEmailUs.setOnClickListener(this);

        btnWebsite = mRootView.findViewById(R.id.btnWebsite);
        btnWebsite.setOnClickListener(this);

        btnPrivacyPolicy = mRootView.findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(this);

        // Any exception here, including a null storeSettings, leaves the empty default in place. A
        // null or empty URL also hides the button, because TextUtils.isEmpty treats both as empty.
        try {
            webSiteUrl = storeSettings.getWebSiteUrl();
        } catch (Exception ignored) {}
        btnWebsite.setVisibility(TextUtils.isEmpty(webSiteUrl) ? View.GONE : View.VISIBLE);

    }

    /**
     * Fills the header image from storeSettings image 6 only when the settings, the image and its
     * URL are all present; otherwise the layout's own image stays.
     */
    private void loadLogoIfNeeded() {

        ImageView ivLogo = mRootView.findViewById(R.id.ivHeadLogo);
        if( storeSettings != null && storeSettings.getImage6() != null ) {
            String imgUrl = storeSettings.getImage6().getImageUrl();
            if( !TextUtils.isEmpty(imgUrl) ) {
                ImageUtil.displayImage(ivLogo, imgUrl, null);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnOpeningHours:
                showOpeningHours();
                break;
            case R.id.btnPhoneUs:
                callPhone();
                break;
            case R.id.btnEmailUs:
                emailUs();
                break;
            case R.id.btnWebsite:
                showWebsite();
                break;
            case R.id.btnPrivacyPolicy:
                showPrivacyPolicy();
                break;

            default:
                break;
        }
    }

    /**
     * Opens OpeningHoursFragment for one store, passing its shopLicence under the key that
     * fragment reads to look the store up.
     */
    private void showOpeningHours() {

        if( GlobalData.getInstance().isSingleStore() ) {

            Store store = storeSettings.getFirstStore();

            OpeningHoursFragment fr = new OpeningHoursFragment();
            Bundle args = new Bundle();
            args.putString("shopLicence", store.getShopLicence());
            fr.setArguments(args);

            addFragment(fr, false);

        } else {
            final ArrayList<Store> stores = storeSettings.getStores();

            // Dialog rows are built in the same order as stores, so the tapped index maps straight
            // back to the list; for example, tapping the second row uses stores.get(1).
            ArrayList<String> names = new ArrayList<>();
            for( Store store : stores ) {
                names.add(store.getShopName());
            }

            String[] namelist = names.toArray(new String[names.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Select a store");
            builder.setItems(namelist, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    OpeningHoursFragment fr = new OpeningHoursFragment();
                    Bundle args = new Bundle();
                    args.putString("shopLicence", stores.get(which).getShopLicence());
                    fr.setArguments(args);

                    addFragment(fr, false);
                }
            });

            builder.create().show();
        }

    }

    /**
     * Follows the same single-store or dialog choice as showOpeningHours, then hands the chosen
     * store's number to the one-argument overload.
     */
    private void callPhone() {

        if( GlobalData.getInstance().isSingleStore() ) {
            Store store = storeSettings.getFirstStore();

            String telNum = store.getShopTel();
            callPhone(telNum);
        } else {
            final ArrayList<Store> stores = storeSettings.getStores();

            ArrayList<String> names = new ArrayList<>();
            for( Store store : stores ) {
                names.add(store.getShopName());
            }

            String[] namelist = names.toArray(new String[names.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Select a Store to Call");
            builder.setItems(namelist, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Store store = stores.get(which);
                    String telNum = store.getShopTel();
                    callPhone(telNum);
                }
            });

            builder.create().show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. When no
     * app handles tel: URIs, a toast is shown instead of letting the exception escape.
     */
    private void callPhone(String telNum) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + telNum));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No app can dial " + telNum);
        }
    }

    /**
     * Same store choice as callPhone; the chosen store's email address goes to the one-argument
     * overload.
     */
    private void emailUs() {

        if( GlobalData.getInstance().isSingleStore() ) {

            Store store = storeSettings.getFirstStore();

            String shopEmail = store.getShopEmail();

            emailUs(shopEmail);
        } else {

            final ArrayList<Store> stores = storeSettings.getStores();

            ArrayList<String> names = new ArrayList<>();
            for( Store store : stores ) {
                names.add(store.getShopName());
            }

            String[] namelist = names.toArray(new String[names.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Select a store to send email");
            builder.setItems(namelist, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Store store = stores.get(which);
                    String email = store.getShopEmail();
                    emailUs(email);
                }
            });

            builder.create().show();
        }
    }

    /**
     * Uri.fromParts puts the address in the mailto part, and the subject carries Config.LICENCE as
     * a reference. The chooser lets the user pick the mail app each time.
     */
    private void emailUs(String email) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A Message from the Online Ordering Android App! #REF" + Config.LICENCE);
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    private void showWebsite() {

        if( !TextUtils.isEmpty(webSiteUrl) ) {
            openUrl(webSiteUrl);
        }
    }

    /**
     * Opens a fixed privacy policy page through openUrl, so it gets the same no-handler toast.
     */
    private void showPrivacyPolicy() {

        openUrl("http://shop.example/app_privacy_policy.html");
    }

    /**
     * Shows a toast if no app can view the URL.
     */
    private void openUrl(String url) {

        // ACTION_VIEW lets the system choose a browser or another app for the URL's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No app can open " + url);
        }
    }
}
