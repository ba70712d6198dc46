/*
 * Checks how values sent by the order web page, written as key=value pairs joined by "|", drive
 * the app. They control the basket and points badges, replace the order screen when the shop is
 * closed or offline, jump to the account screen, and run the inactivity reminder that clears an
 * open order. It also checks that a stale order is dropped on resume or by a ClearOrderEvent. Most
 * tests first reach a ready order screen through startOrderScreen. After each tab switch they wait
 * for that screen again, so the next page value is handled by a fully built page.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zalnera.model.eventbus.ClearOrderEvent;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.account.AccountFragment;
import com.zalnera.ui.fragment.basket.BasketFragment;
import com.zalnera.ui.fragment.info.InfoFragment;
import com.zalnera.ui.fragment.order.OrderSingleMainFragment;
import com.zalnera.ui.fragment.order.ShopClosedFragment;
import com.zalnera.ui.fragment.order.ShopOfflineFragment;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebValuesTest extends AppTestBase {

    private void startOrderScreen() {
        startApp("1001");
        waitForOrderScreen();
    }

    /** Waits until the order screen has built its step pages, as a user would. */
    private void waitForOrderScreen() {
        waitForScreen(OrderSingleMainFragment.class);
        // The order screen counts as ready only once its child fragment manager holds at least one
        // fragment.
        waitUntil(() -> !current().getChildFragmentManager().getFragments().isEmpty());
    }

    private void assertBadge(int badgeId, boolean shown, String text) {
        TextView badge = activity.findViewById(badgeId);
        // A hidden badge must be INVISIBLE, not GONE; its text is compared only when it is shown.
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, badge.getVisibility());
        if (shown) assertEquals(text, badge.getText().toString());
    }

    private String text(int resId) {
        return activity.getString(resId);
    }

    @Test
    public void basketAndPointsBadgesFollowPageValues() {
        startOrderScreen();
        // With no order token set, the page values must leave both badges hidden.
        pageSends("basketItems=3|OrderPoints=12");
        assertBadge(R.id.tvBasketBadge, false, null);
        assertBadge(R.id.tvPointsBadge, false, null);

        OrderManager.setOrderToken("T1");
        pageSends("basketItems=3|OrderPoints=12");
        assertBadge(R.id.tvBasketBadge, true, "3");
        assertBadge(R.id.tvPointsBadge, true, "12");

        // Zero hides a badge rather than showing "0".
        pageSends("basketItems=0|OrderPoints=0");
        assertBadge(R.id.tvBasketBadge, false, null);
        assertBadge(R.id.tvPointsBadge, false, null);

        // With 4 items and 150 points only the basket badge appears, so not every positive points
        // value shows the points badge.
        pageSends("basketItems=4|OrderPoints=150");
        assertBadge(R.id.tvBasketBadge, true, "4");
        assertBadge(R.id.tvPointsBadge, false, null);
    }

    @Test
    public void shopClosedReplacesOrderScreenButOnlyToastsElsewhere() {
        startOrderScreen();
        // On the order tab, shopclosed=1 both shows the shop_closed toast and replaces the screen
        // with ShopClosedFragment.
        pageSends("shopclosed=1");
        assertEquals(text(R.string.shop_closed), toast());
        waitForScreen(ShopClosedFragment.class);

        tab(R.id.tabInfo);
        waitForScreen(InfoFragment.class);
        // Away from the order tab, shopclosed=2 only shows the shop_offline toast. A second of
        // idle time then confirms that the info screen stays.
        pageSends("shopclosed=2");
        assertEquals(text(R.string.shop_offline), toast());
        idle(Duration.ofSeconds(1));
        assertTrue(current() instanceof InfoFragment);

        tab(R.id.tabOrder);
        waitForOrderScreen();
        // Back on the order tab, the same value replaces the screen with ShopOfflineFragment.
        pageSends("shopclosed=2");
        waitForScreen(ShopOfflineFragment.class);
    }

    @Test
    public void gotoLoginOrSignupOpensAccountScreen() {
        startOrderScreen();
        pageSends("goto=uaclogin");
        waitForScreen(AccountFragment.class);

        tab(R.id.tabOrder);
        waitForOrderScreen();
        // uacsignup leads to the same AccountFragment as uaclogin.
        pageSends("goto=uacsignup");
        waitForScreen(AccountFragment.class);
    }

    @Test
    public void unansweredOrRefusedIdleReminderClearsOrder() {
        startOrderScreen();
        // The reminder is tested with an open order, so the test can see the token being cleared.
        OrderManager.setOrderToken("T1");
        tab(R.id.tabBasket);
        waitForScreen(BasketFragment.class);
        pageSends("idleReminder=1");
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        assertEquals(text(R.string.warning_inactivity), shadowOf(reminder).getMessage().toString());

        // The reminder allows 60 seconds. At 59 the token is kept. At 60 the dialog closes, the
        // expiry toast shows, the token becomes empty and the order screen returns.
        idle(Duration.ofSeconds(59));
        assertEquals("T1", OrderManager.getOrderToken());
        idle(Duration.ofSeconds(1));
        assertEquals(text(R.string.warning_expired_automatically), toast());
        assertFalse(reminder.isShowing());
        assertEquals("", OrderManager.getOrderToken());
        waitForOrderScreen();

        OrderManager.setOrderToken("T2");
        tab(R.id.tabBasket);
        waitForScreen(BasketFragment.class);
        pageSends("idleReminder=1");
        // The second reminder shows the same dialog instance, so the earlier reference is reused.
        assertTrue(reminder.isShowing());
        // Tapping the negative button refuses the reminder and clears the order without waiting
        // out the 60 seconds.
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(10));
        assertEquals("", OrderManager.getOrderToken());
        waitForOrderScreen();
    }

    @Test
    public void staleOrderClearedOnResumeAndByClearOrderEvent() {
        startOrderScreen();
        OrderManager.setOrderToken("T1");
        pageSends("basketItems=2");
        controller.pause().stop();
        // Stopping the activity must have recorded a last access time, that is, one other than -1.
        assertNotEquals(-1L, OrderManager.getLastAccessTime());
        controller.restart().resume();
        assertEquals("T1", OrderManager.getOrderToken());

        controller.pause().stop();
        // Moving the last access time back by 16 minutes makes the next resume treat the order as
        // stale, so the token is cleared and the basket badge hidden; only this 16-minute gap is
        // tested.
        OrderManager.setLastAccessTime(OrderManager.getLastAccessTime() - Duration.ofMinutes(16).toMillis());
        controller.restart().resume();
        assertEquals("", OrderManager.getOrderToken());
        assertBadge(R.id.tvBasketBadge, false, null);

        OrderManager.setOrderToken("T2");
        pageSends("basketItems=2");
        assertBadge(R.id.tvBasketBadge, true, "2");
        // Posting a ClearOrderEvent on the default EventBus must also clear the token and the
        // badge, checked after a 10 ms idle.
        EventBus.getDefault().post(new ClearOrderEvent());
        idle(Duration.ofMillis(10));
        assertEquals("", OrderManager.getOrderToken());
        assertBadge(R.id.tvBasketBadge, false, null);
    }
}
