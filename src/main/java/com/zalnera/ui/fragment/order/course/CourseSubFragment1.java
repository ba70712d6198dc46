/*
 * Shows the order's courses in an expandable list and turns taps into loadCourse(...) scripts that
 * it hands to the parent CoursesFragment, holding no web view of its own. A group without
 * sub-courses loads on the group tap itself, while a group with sub-courses only expands and loads
 * when a child is tapped. The parent is set only through the one-argument constructor; an instance
 * made with the no-argument constructor, as Android uses when it recreates a fragment, ignores
 * taps.
 */
package com.zalnera.ui.fragment.order.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.response.order.Course;
import com.zalnera.network.response.order.SubCourse;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.order.OrderBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseSubFragment1 extends OrderBaseFragment {

    /**
     * Read from OrderManager in onViewCreated before updateUI; the adapter is given the same list,
     * so group positions index both.
     */
    ArrayList<Course> mCourses;

    ExpandableListView lvCourses;
    ExpandableListViewAdapter mAdapter;

    /**
     * Receives each built script through requestCallUrl; stays null when the no-argument
     * constructor was used.
     */
    CoursesFragment parent;

    public CourseSubFragment1() {
    }

    public CourseSubFragment1(CoursesFragment parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_course_1, container, false);
        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCourses = OrderManager.getCourses();
        lvCourses = mRootView.findViewById(R.id.lvCourses);

        updateUI();
    }

    @Override
    public void updateUI() {
        /* Courses list-----------------------------------------------------------*/
        mAdapter = new ExpandableListViewAdapter(getActivity(), mCourses);
        // Every updateUI call builds a fresh adapter and listeners from the current mCourses.
        lvCourses.setAdapter(mAdapter);
        lvCourses.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

                onItemClick(groupPosition, childPosition);
                return false;
            }
        });

        lvCourses.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // A course with no sub-courses loads on the group tap; -1 as child position tells
                // onItemClick to load the course alone.
                ArrayList<SubCourse> subCourses = mCourses.get(groupPosition).getSubCourses();
                if(subCourses == null || subCourses.isEmpty()) {
                    onItemClick(groupPosition, -1);
                }

                // Returning false keeps the default expand or collapse.
                return false;
            }
        });
    }

    /**
     * For course ID 7 and a tapped sub-course with ID 22 this builds javascript:loadCourse(7,
     * 22);, and javascript:loadCourse(7); when childPosition is -1. The parent's requestCallUrl
     * decides how the script is run.
     */
    private void onItemClick(int groupPosition, int childPosition) {
        if(parent != null) {
            Course course = mCourses.get(groupPosition);
            String url;

            if(childPosition == -1) {
                url = String.format(Locale.ENGLISH, "javascript:loadCourse(%s);",course.getID());
            } else {
                SubCourse subCourse = course.getSubCourses().get(childPosition);
                url = String.format(Locale.ENGLISH, "javascript:loadCourse(%s, %s);", course.getID(), subCourse.getSubCourseID());
            }

            parent.requestCallUrl(url);
        }
    }

    /**
     * Groups are the Course objects and children their SubCourse lists, read directly from the
     * list passed in.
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
            // Only called for child positions below getChildrenCount, which is 0 when the
            // sub-course list is null.
            return itemList.get(groupPosition).getSubCourses().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Position-based ids, which hasStableIds declares as not stable.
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
            // New rows are inflated and tagged with a ViewHolder; recycled rows reuse the tag and
            // skip the lookup.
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
            // A course without a sub-course list has no children, as the group click handler accepts.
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
         * Holds the row's text view between recycles.
         */
        private final class ViewHolder {
            TextView tvItem;
        }
    }
}
