/*
 * Tests the courses screens, where the app shows the course list itself and loads a course's items
 * into the shared web view. A course is chosen by clicking rows of the ExpandableListView, and the
 * test checks the JavaScript the app loads. The page's messages are faked through the JavaScript
 * bridge: pop-ups, the Save button, and the total price. The last test reaches the same list from
 * the shop-closed screen, through its menu button.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.order.ShopClosedFragment;
import com.zalnera.ui.fragment.order.course.CourseMainFragment;
import com.zalnera.ui.fragment.order.course.CoursesFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CoursesTest extends AppTestBase {

    /** Orders for collection at the first time through the order screens, up to the courses screen. */
    private void startCollectionOrder() {
        startApp("1001");
        // The steps are ready once the collection button exists, so the test waits for it before
        // clicking.
        waitUntil(() -> current().getView().findViewById(R.id.btnCollection) != null);
        click(R.id.ivRight);
        click(R.id.btnCollection);
        click(R.id.btnConfirm);
        waitForScreen(CourseMainFragment.class);
    }

    private String lastUrl() {
        return shadowOf(App.gWebview).getLastLoadedUrl();
    }

    private String courseName(ExpandableListView list, int position) {
        // The position counts the rows currently shown, so the course rows and any expanded
        // sub-course rows share one numbering.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvItem)).getText().toString();
    }

    /** Clicks a row of the course list, as a tap does, and lets the screen react. */
    private void clickRow(ExpandableListView list, int position) {
        // The row's view, flat position and id are passed as a tap would pass them. The 600 ms of
        // looper time covers the screen's reaction, including any delayed work.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(Duration.ofMillis(600));
    }

    private AlertDialog popup(String data) {
        pageSends("popup=" + data);
        // The pop-up is the latest dialog Robolectric recorded, and it must be showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(Duration.ofMillis(10));
    }

    private String button(AlertDialog dialog, int which) {
        View button = dialog.getButton(which);
        // Returns null for a hidden button, so a test can assert that a pop-up type has no second
        // button.
        return button.getVisibility() == View.VISIBLE ? ((TextView) button).getText().toString() : null;
    }

    @Test
    public void coursesLoadInWebViewWithPopupsSaveAndPrice() {
        startCollectionOrder();
        String token = OrderManager.getOrderToken();
        // The first load opens the whole basket for the order: appstart carries the order token,
        // with mode=all.
        assertEquals(server.baseUrl() + "/basket/?appstart=" + token + "&mode=all", lastUrl());
        // Robolectric does not load pages, so the page-finished callback is called by hand. After
        // it, the shared web view sits inside this screen's container.
        App.gWebview.getWebViewClient().onPageFinished(App.gWebview, lastUrl());
        assertSame(view(R.id.layoutWebViewContainer), App.gWebview.getParent());

        ExpandableListView courses = view(R.id.lvCourses);
        assertEquals(3, courses.getCount());
        assertEquals("Pizzas", courseName(courses, 0));
        assertEquals("Drinks", courseName(courses, 2));
        // Row 1 is the second course, and it loads as course 2.
        clickRow(courses, 1);
        assertEquals("javascript:loadCourse(2);", lastUrl());
        // Choosing a course hides the list and shows the web container in its place.
        assertEquals(View.INVISIBLE, courses.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layoutWebContainer).getVisibility());

        // The fields are split on "¬": the pop-up type, the message, the script for the positive
        // button and the script for the negative button. Pressing a button loads "javascript:"
        // followed by its script.
        AlertDialog dialog = popup("2¬Remove item?¬removeItem()¬keep()");
        assertEquals("Remove item?", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:removeItem()", lastUrl());
        press(popup("2¬Remove item?¬removeItem()¬keep()"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:keep()", lastUrl());

        // customizeWindow=1 shows the order buttons, with Save, which runs the page's saveToppings
        // script.
        pageSends("customizeWindow=1");
        assertEquals(View.VISIBLE, view(R.id.layoutOrderButtons).getVisibility());
        assertEquals("Save", ((TextView) view(R.id.btnSave)).getText().toString());
        click(R.id.btnSave);
        assertEquals("javascript:saveToppings();", lastUrl());

        // The total is given in pence: 1250 is divided by 100 and shown as £12.50.
        pageSends("TotalPrice=1250");
        assertEquals("£12.50", ((TextView) view(R.id.tvTotalPrice)).getText().toString());
    }

    @Test
    public void courseWithSubCoursesExpandsAndLoadsTheChosenSubCourse() {
        startCollectionOrder();
        ExpandableListView courses = view(R.id.lvCourses);
        // Pizzas has sub-courses, so clicking it only expands the group: the URL is still the
        // first appstart load, and the list stays visible.
        clickRow(courses, 0);
        assertTrue(courses.isGroupExpanded(0));
        assertTrue(lastUrl().contains("appstart="));
        assertEquals(View.VISIBLE, courses.getVisibility());
        // With two sub-course rows under Pizzas, row 2 is its second sub-course, which loads with
        // both the course id 1 and the sub-course id 12.
        clickRow(courses, 2);
        assertEquals("javascript:loadCourse(1, 12);", lastUrl());
        assertEquals(View.VISIBLE, view(R.id.layoutWebContainer).getVisibility());
        // The expanded rows push Drinks from row 2 down to row 4.
        clickRow(courses, 4); // Drinks comes without a sub-course list
        assertEquals("javascript:loadCourse(3);", lastUrl());
    }

    @Test
    public void popupTypeSetsButtonsAndShortPopupKeepsDefaults() {
        startCollectionOrder();

        // Type 1 shows only OK; the fourth field is not used, because there is no second button.
        AlertDialog ok = popup("1¬Item added¬next()¬ignored()");
        assertEquals("OK", button(ok, AlertDialog.BUTTON_POSITIVE));
        assertEquals(null, button(ok, AlertDialog.BUTTON_NEGATIVE));
        press(ok, AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:next()", lastUrl());

        // Type 3 shows Yes and No, and each runs its own script.
        AlertDialog yesNo = popup("3¬Add chips?¬addChips()¬skip()");
        assertEquals("Yes", button(yesNo, AlertDialog.BUTTON_POSITIVE));
        assertEquals("No", button(yesNo, AlertDialog.BUTTON_NEGATIVE));
        press(yesNo, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:skip()", lastUrl());

        // With only two fields there is no script, so OK loads a bare "javascript:".
        AlertDialog shortOne = popup("1¬Done");
        assertEquals("Done", shadowOf(shortOne).getMessage().toString());
        press(shortOne, AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:", lastUrl());
    }

    @Test
    public void nonNumericTotalLeavesShownPrice() {
        startCollectionOrder();
        pageSends("TotalPrice=850");
        // "abc" is not a number, so the price set by the first message stays.
        pageSends("TotalPrice=abc");
        assertEquals("£8.50", ((TextView) view(R.id.tvTotalPrice)).getText().toString());
    }

    @Test
    public void closedShopMenuShowsCoursesAndLoadsOneInWebView() {
        // With licence 3001, the stub server's shop is closed, so the app opens the shop-closed
        // screen.
        startApp("3001");
        waitForScreen(ShopClosedFragment.class);
        click(R.id.btnViewMenu);
        waitForScreen(CoursesFragment.class);
        idle(Duration.ofMillis(200));
        // The menu uses the same whole-basket load as an order, with the current order token.
        assertEquals(server.baseUrl() + "/basket/?appstart=" + OrderManager.getOrderToken() + "&mode=all", lastUrl());

        ExpandableListView courses = view(R.id.lvCourses);
        // Sides is at row 1 here because no group is expanded.
        assertEquals("Sides", courseName(courses, 1));
        clickRow(courses, 2);
        assertEquals("javascript:loadCourse(3);", lastUrl());
        // Loading a course moves the pager to its second page, where the web view is.
        assertEquals(1, ((ViewPager) view(R.id.viewPager)).getCurrentItem());

        // Several messages can arrive in one string, separated by "|", and each is handled: the
        // price is set, and the pop-up is shown.
        pageSends("TotalPrice=1250|popup=2¬Remove item?¬removeItem()¬keep()");
        assertEquals("£12.50", ((TextView) view(R.id.tvTotalPrice)).getText().toString());
        press(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:keep()", lastUrl());
    }
}
