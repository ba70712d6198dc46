/*
 * Shows the order's courses in an expandable list beside a shared web view that holds the ordering
 * basket page, and links the two through JavaScript calls. Tapping a course or sub-course builds a
 * loadCourse(...) script, runs it in the web view and then swaps the list for the web container;
 * the Courses button swaps back. Messages from the page arrive as value maps in
 * processMessageEvent, which updates the stored total, raises popups whose buttons call back into
 * the page, and shows or hides the Save/Cancel bar. The type field, set by those messages, chooses
 * which script Save and Cancel run, and starts in the customize-window mode.
 */
package com.zalnera.ui.fragment.order.course;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.App;
import com.zalnera.R;
import com.zalnera.model.eventbus.ClearOrderEvent;
import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.network.response.order.Course;
import com.zalnera.network.response.order.SubCourse;
import com.zalnera.preference.GlobalData;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.control.ITWebView;
import com.zalnera.ui.fragment.basket.BasketFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;
import com.zalnera.ui.fragment.order.OrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CourseMainFragment extends OrderBaseFragment implements View.OnClickListener {

    /**
     * Read once from OrderManager in onViewCreated; the adapter is given this same list, so a
     * group position from the list view indexes both the adapter and the click handlers.
     */
    private ArrayList<Course> mCourses;

    private View layoutLoading;
    private Button btnCourses;
    private Button btnRestartOrder;
    private TextView tvTotalPrice;

    private ExpandableListView lvCourses;
    private ExpandableListViewAdapter mAdapter;
    private ViewGroup layoutWebContainer;
    private ViewGroup layoutWebViewContainer;
    private ViewGroup layoutOrderButtons;
    /**
     * Points at App.gWebview, one web view shared with other fragments, once updateUI has run.
     */
    private ITWebView webView;
    private Button btnSave;
    private Button btnCancel;

    /**
     * Mode of the command bar: 0 after a customizeWindow "1" message, where Save runs
     * saveToppings() and Cancel runs customize_popup_close(); 1 after displayChoices "1", where
     * Save runs addChoice() and Cancel runs loadCourse(). showCommandButtons also uses it to pick
     * the Save label.
     */
    private int type = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_course_main, container, false);
        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnCourses = mRootView.findViewById(R.id.btnCourses);
        btnCourses.setOnClickListener(this);

        btnRestartOrder = mRootView.findViewById(R.id.btnRestartOrder);
        btnRestartOrder.setOnClickListener(this);

        // Must be read before updateUI, which builds the adapter and click handlers from mCourses.
        mCourses = OrderManager.getCourses();

        lvCourses = mRootView.findViewById(R.id.lvCourses);
        layoutWebContainer = mRootView.findViewById(R.id.layoutWebContainer);

        updateUI();
    }

    @Override
    public void updateUI() {

        layoutLoading = mRootView.findViewById(R.id.layoutLoading);

        /* Total price -------------------------------------------------------*/
        tvTotalPrice = mRootView.findViewById(R.id.tvTotalPrice);
        // Tapping the total opens the basket screen.
        tvTotalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new BasketFragment(), true);
            }
        });
        // Runs after tvTotalPrice is found above, since updateTotalPrice writes into it.
        updateTotalPrice();

        /* Courses list-----------------------------------------------------------*/
        mAdapter = new ExpandableListViewAdapter(getActivity(), mCourses);
        // Each updateUI call builds a fresh adapter and listeners from the current mCourses.
        lvCourses.setAdapter(mAdapter);
        lvCourses.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

                onItemClick(groupPosition, childPosition);
                // Returning false reports the click as not consumed; the script call has already
                // been issued by onItemClick.
                return false;
            }
        });

        lvCourses.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // A group with no sub-courses has nothing to expand, so the group tap itself loads
                // the course, passing -1 as the child position; a group with sub-courses only
                // expands, and a course loads when one of its children is tapped.
                ArrayList<SubCourse> subCourses = mCourses.get(groupPosition).getSubCourses();
                if(subCourses == null || subCourses.isEmpty()) {
                    onItemClick(groupPosition, -1);
                }
                // Returning false lets ExpandableListView apply its default expand or collapse.
                return false;
            }
        });
        /* Web client----------------------------------------------------------------*/
        layoutWebViewContainer =  mRootView.findViewById(R.id.layoutWebViewContainer);
        webView = App.gWebview;
        // Setting a client on the shared web view replaces whichever client another screen
        // installed, so page-finished callbacks reach this fragment from now on.
        webView.setWebViewClient(new CustomWebViewClient());

        String token = OrderManager.getOrderToken();

        // On first use the basket page is loaded with the order token in the query, e.g. token
        // abc123 gives ?appstart=abc123&mode=all, and the waiting dialog stays up until
        // CustomWebViewClient sees a finished URL containing appstart; a web view that has already
        // started only gets appToggle(0) run in its page.
        if(!webView.isStarted()) {
            showLoadingView();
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void processMessageEvent(WebValueMapChanged event) {
        // Keys are handled in a fixed order: TotalPrice and popup first, then a customizeWindow of
        // "1", which returns early so displayChoices and appToggle in the same map are not read.
        HashMap<String, String> valueMap = event.getValueMap();
        if(valueMap != null) {

            if (valueMap.containsKey("TotalPrice")) {
                OrderManager.setTotalPrice(valueMap.get("TotalPrice"));
                updateTotalPrice();
            }
            if (valueMap.containsKey("popup")) {
                processPopup(valueMap.get("popup"));
            }
            if(valueMap.containsKey("customizeWindow")
                    && valueMap.get("customizeWindow").equals("1")){
                type = 0;
                showCommandButtons();
                return;
            }
            // displayChoices "1" switches to choice mode and shows the bar, "0" hides the bar, any
            // other value changes nothing.
            if(valueMap.containsKey("displayChoices")){
                String display = valueMap.get("displayChoices");
                if( display.equals("1")){
                    type = 1;
                    showCommandButtons();
                }else if( display.equals("0")){
                    hideCommandButtons();
                }
            }
            // appToggle "0" docks the shared web view into this fragment's container and makes it
            // visible; other values are ignored.
            if(valueMap.containsKey("appToggle")){
                String appToggle = valueMap.get("appToggle");
                if( appToggle.equals("0")){
                    App.dockingWebView(layoutWebViewContainer);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The stored total is in minor units: "1250" parses to 1250, divides by 100 to 12.5 and shows
     * as £12.50. Locale.ENGLISH keeps a dot as the decimal point on every device locale.
     */
    private void updateTotalPrice() {
        // A missing or non-numeric total makes parsing throw; the catch swallows it and the label
        // keeps its previous text.
        try {
            double price = Double.parseDouble(OrderManager.getTotalPrice()) / 100;
            tvTotalPrice.setText(String.format(Locale.ENGLISH, "\u00A3%.2f", price));
        }catch (Exception ex) {

        }
    }

    private void processPopup(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The popup string holds up to four fields joined by ¬: icon code, message, OK script,
        // cancel script. For "2¬Remove item?¬removeIt()" the split gives three fields, so reading
        // params[3] throws, the catch stops the copying there and cancelFunc stays empty.
        String[] params = TextUtils.split(msg, "¬");
        // These defaults remain for any field the message leaves out; with icon "0" the dialog
        // shows only the message and no buttons.
        String icon = "0";
        String message = "";
        String okFunc = "";
        String cancelFunc = "";
        try {
            icon = params[0];
            message = params[1];
            okFunc = params[2];
            cancelFunc = params[3];
        } catch (Exception e) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert);

        // Icon 1 gives one OK button, 2 gives OK and Cancel, 3 gives Yes and No; each button runs
        // its script in the web view with javascript: prefixed. Any other code falls through to a
        // dialog without buttons.
        if (icon.equals("1")) {

            // Copied into final locals so the anonymous listeners can capture them.
            final String finalOkFunc = okFunc;
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    webView.executeJS("javascript:"+ finalOkFunc);
                }
            });

        } else if (icon.equals("2")) {

            final String finalOkFunc = okFunc;
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    webView.executeJS("javascript:"+ finalOkFunc);
                }
            });

            final String finalCancelFunc = cancelFunc;
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    webView.executeJS("javascript:"+ finalCancelFunc);
                }
            });

        } else if (icon.equals("3")) {

            final String finalOkFunc = okFunc;
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    webView.executeJS("javascript:"+ finalOkFunc);
                }
            });

            final String finalCancelFunc = cancelFunc;
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    webView.executeJS("javascript:"+ finalCancelFunc);
                }
            });
        }
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCourses:
                // Brings the list back over the web container and hides the command bar; the page
                // in the web view stays loaded underneath.
                lvCourses.setVisibility(View.VISIBLE);
                layoutWebContainer.setVisibility(View.INVISIBLE);
                hideCommandButtons();
                break;
            case R.id.btnRestartOrder:
                restartOrder();
                break;
            case R.id.btnSave:
                // In customize mode Save also hides the bar; in choice mode the bar stays visible
                // until a displayChoices "0" message or Cancel hides it.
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
                // Cancel hides the bar in both modes.
                layoutOrderButtons.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * childPosition -1 marks a group tap on a course with no sub-courses. For course ID 7 this
     * builds javascript:loadCourse(7); and for its sub-course with ID 22 it builds
     * javascript:loadCourse(7, 22);.
     */
    private void onItemClick(int groupPosition, int childPosition) {
        Course course = mCourses.get(groupPosition);
        String url;

        if(childPosition == -1) {
            url = String.format(Locale.ENGLISH, "javascript:loadCourse(%s);",course.getID());
        } else {
            SubCourse subCourse = course.getSubCourses().get(childPosition);
            url = String.format(Locale.ENGLISH, "javascript:loadCourse(%s, %s);", course.getID(), subCourse.getSubCourseID());
        }

        requestCallUrl(url);
    }

    /**
     * Runs the script at once, then swaps the list for the web container 100 ms later through a
     * Handler on the current thread's looper, so the list stays on screen for that interval.
     */
    private void requestCallUrl(String url) {
        webView.executeJS(url);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvCourses.setVisibility(View.INVISIBLE);
                layoutWebContainer.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Asks for confirmation; on Yes a ClearOrderEvent goes out on the default EventBus before a
     * fresh OrderFragment is added, and No only dismisses the dialog.
     */
    private void restartOrder() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restart_order_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Notify that the order is restarted
                        EventBus.getDefault().post(new ClearOrderEvent());
                        addFragment(new OrderFragment(), true);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Call after type is set: Save reads "save" in customize mode and "add" in choice mode.
     */
    private void showCommandButtons(){
        btnSave.setText((type == 0) ? R.string.save: R.string.add);
        layoutOrderButtons.setVisibility(View.VISIBLE);
    }

    void hideCommandButtons(){
        layoutOrderButtons.setVisibility(View.INVISIBLE);
    }

    /**
     * Thin wrappers over the base fragment's waiting dialog, shown in updateUI and dismissed from
     * CustomWebViewClient.
     */
    private void showLoadingView() {
        showWaitingDialog();
    }

    private void hideLoadingView() {
        hideWaitingDialog();
    }

    /**
     * Installed on the shared web view by updateUI.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only finished URLs containing appstart, show=all or appToggle dock the web view
            // here, show it and dismiss the waiting dialog; other pages leave the dialog as it is.
            if(url.contains("appstart") ||
                    url.contains("show=all") ||
                    url.contains("appToggle")) {
                webView.setVisibility(View.VISIBLE);
                App.dockingWebView(layoutWebViewContainer);
                hideLoadingView();
            }

            // For every finished page, whatever its URL, the cookie string CookieManager holds for
            // that URL is stored in GlobalData.
            String cookie = CookieManager.getInstance().getCookie(url);
            GlobalData.getInstance().setCookie(cookie);
        }
    }

    /**
     * Groups are the Course objects and children their SubCourse lists, read straight from the
     * list passed to the constructor without copying.
     */
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

        private final List<Course> itemList;
        private final LayoutInflater inflater;

        public ExpandableListViewAdapter(Context context, List<Course> dataList) {
            inflater = LayoutInflater.from(context);
            this.itemList = dataList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The list view only asks for children below getChildrenCount, which is 0 when the
            // sub-course list is null.
            return itemList.get(groupPosition).getSubCourses().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the positions themselves, which hasStableIds declares as not stable across
            // data changes.
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                 ViewGroup parent) {

            ViewHolder holder;
            // A recycled row already carries its ViewHolder tag, so only new rows are inflated and
            // searched with findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_sub_course, null);
                holder = new ViewHolder();
                holder.tvItem = convertView.findViewById(R.id.tvItem);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            SubCourse course = (SubCourse) getChild(groupPosition, childPosition);

            //sets the item name from the current item object
            holder.tvItem.setText(course.getSubCourseName());

            // returns the view for the current row
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A course without a sub-course list has no children, as the click handlers accept.
            ArrayList<SubCourse> subCourses = itemList.get(groupPosition).getSubCourses();
            return subCourses == null ? 0 : subCourses.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return itemList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return itemList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolder holder;

            //checks whether an already created view can be used
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_course, null);

                holder = new ViewHolder();
                holder.tvItem = convertView.findViewById(R.id.tvItem);

                //Hang onto this holder for future recylage
                convertView.setTag(holder);
            } else {
                // Skip all the expensive inflation/findViewById and just get the holder you already made
                holder = (ViewHolder) convertView.getTag();
            }

            Course course = (Course) getGroup(groupPosition);

            //sets the item name from the current item object
            holder.tvItem.setText(course.getCourseName());

            // returns the view for the current row
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Caches the row's text view so recycled rows skip the lookup.
         */
        private final class ViewHolder {
            TextView tvItem;
        }
    }
}
