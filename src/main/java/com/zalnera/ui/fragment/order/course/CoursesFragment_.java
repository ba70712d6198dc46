/*
 * Shows the courses from OrderManager in an expandable list and drives the shared App.gWebview,
 * which loads the ordering basket page. Tapping a course or sub-course calls the page's
 * loadCourse. When the basket page finishes loading, loadCourse(0) is called and the WebView is
 * shown. JSInterface.sendData, when the page calls it, parses pipe-separated key=value data to set
 * the total label and reveal the save/cancel buttons. Those buttons call page functions and then
 * hide themselves again. All wiring happens in updateUI, 300 ms after the view is created.
 */
package com.zalnera.ui.fragment.order.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.App;
import com.zalnera.R;
import com.zalnera.network.response.order.Course;
import com.zalnera.network.response.order.SubCourse;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.order.OrderBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoursesFragment_ extends OrderBaseFragment implements View.OnClickListener{
    ExpandableListView lvCourses;
    ExpandableListViewAdapter mAdapter;
    ArrayList<Course> mCourses;
    TextView tvTotalPrice;
    WebView webView;
    ViewGroup layoutOrderButtons;

    Button btnCancel;
    Button btnSave;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_courses, container, false);
        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The courses are read once. The adapter and onItemClick both index this same list, so
        // group positions match course entries.
        mCourses = OrderManager.getCourses();

        lvCourses = mRootView.findViewById(R.id.lvCourses);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed during the 300 ms wait, and updateUI needs
                // getActivity and the root view.
                if (!isAdded()) return;
                updateUI();
            }
        }, 300);
    }

    @Override
    public void updateUI() {
        mAdapter = new ExpandableListViewAdapter(getActivity(), mCourses);
        lvCourses.setAdapter(mAdapter);

        lvCourses.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onItemClick(groupPosition, childPosition);
                // Returning false leaves the default handling in place, so a group tap still
                // expands or collapses it.
                return false;
            }
        });

        lvCourses.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A child position of -1 tells onItemClick that the course itself was tapped.
                onItemClick(groupPosition, -1);
                return false;
            }
        });

        // The WebView is a shared instance held by App, so setting the client here replaces
        // whatever client it had before.
        webView = App.gWebview;
        webView.setWebViewClient(new CustomWebViewClient());
        String token = OrderManager.getOrderToken();
        // The URL is the basket URL followed by "?appstart=" and the current order token.
        String url = String.format("%s?appstart=%s", storeSettings.getOrderingBasketURL(), token);
        webView.loadUrl(url);

        layoutOrderButtons = mRootView.findViewById(R.id.layoutOrderButtons);

        btnSave = mRootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        btnCancel = mRootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        tvTotalPrice = mRootView.findViewById(R.id.tvTotalPrice);
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only pages whose URL contains the basket URL trigger loadCourse(0) and make the
            // WebView visible; other pages are left as they are.
            if (url.contains(storeSettings.getOrderingBasketURL())) {
                webView.loadUrl("javascript:loadCourse(0);");
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class JSInterface {
        private WebView mAppView;

        public JSInterface(WebView appView) {
            this.mAppView = appView;
        }

        @JavascriptInterface
        public void sendData(String data) {
            // JavascriptInterface methods run on a WebView background thread, not the UI thread,
            // so every view change below is posted to the view instead.
            if (TextUtils.isEmpty(data)) return;
            // The escaped pipe is a regex. For example, "TotalPrice=12.50|customizeWindow=1"
            // yields two entries: one sets the label to "£12.50" and one shows the buttons, each
            // after 200 ms.
            String[] arr = TextUtils.split(data, "\\|");
            if (arr.length == 0) return;

            if (data.contains("TotalPrice")) {
                for (final String str : arr) {
                    // For "a=b=c" the value used is only "b". The price text is shown as sent,
                    // with no pence conversion.
                    final String[] subs = str.split("=");
                    if (subs.length > 1 && subs[0].equals("TotalPrice"))
                        tvTotalPrice.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvTotalPrice.setText(String.format("£%s", subs[1]));
                            }
                        }, 200);
                }
            }

            // These flags are matched as substrings of the whole data string, not per entry.
            if (data.contains("customizeWindow=1") || data.contains("displayChoices=1")) {
                layoutOrderButtons.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutOrderButtons.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }
    }

    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        private final List<Course> itemList;
        private final LayoutInflater inflater;

        public ExpandableListViewAdapter(Context context, List<Course> itemList) {
            inflater = LayoutInflater.from(context);
            this.itemList = itemList;
        }

        @Override
        public int getGroupCount() {
            return itemList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A course without a sub-course list has no children.
            ArrayList<SubCourse> subCourses = itemList.get(groupPosition).getSubCourses();
            return subCourses == null ? 0 : subCourses.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return itemList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Course item = itemList.get(groupPosition);
            // getChildrenCount reports 0 for a null sub-course list, so the list view asks for no
            // children of such a course.
            return item.getSubCourses().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is consistent with hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated only when there is no recycled view; a recycled view reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_course, null);
                holder = new ViewHolder();
                holder.tvItem = convertView.findViewById(R.id.tvItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Course course = (Course) getGroup(groupPosition);
            holder.tvItem.setText(course.getCourseName());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_sub_course, null);
                holder.tvItem = convertView.findViewById(R.id.tvItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SubCourse subCourse = (SubCourse) getChild(groupPosition, childPosition);
            holder.tvItem.setText(subCourse.getSubCourseName());

            return convertView;
        }

        private final class ViewHolder {
            TextView tvItem;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                webView.loadUrl("javascript:customize_popup_close();");
                // INVISIBLE hides the buttons but keeps their layout space, so the surrounding
                // layout does not shift.
                layoutOrderButtons.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnSave:
                webView.loadUrl("javascript:saveToppings();");
                layoutOrderButtons.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void onItemClick(int groupPosition, int childPosition) {
        Course course = mCourses.get(groupPosition);

        String cmd;
        // A course with ID 5 gives "javascript:loadCourse(5);". Its sub-course with ID 2 gives
        // "javascript:loadCourse(5, 2);".
        if (childPosition == -1)
            cmd = String.format(Locale.ENGLISH, "javascript:loadCourse(%s);", course.getID());
        else {
            SubCourse subCourse = (SubCourse) course.getSubCourses().get(childPosition);
            cmd = String.format(Locale.ENGLISH, "javascript:loadCourse(%s, %s);", course.getID(), subCourse.getSubCourseID());
        }
        webView.loadUrl(cmd);
    }
}
