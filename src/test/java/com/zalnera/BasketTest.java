/*
 * Tests the Basket tab and the goodbye screen. An order is started through the order screens, and
 * the stub server's basket API then changes the basket as the web page would. Because the app does
 * not see server changes by itself, each change is followed by the message the page would send
 * over the JavaScript bridge. The app's answers are checked through its views, the toasts and the
 * last URL loaded into the shared web view.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.basket.BasketFragment;
import com.zalnera.ui.fragment.basket.GoodByeFragment;
import com.zalnera.ui.fragment.order.OrderSingleMainFragment;
import com.zalnera.ui.fragment.order.course.CourseMainFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;

public class BasketTest extends AppTestBase {

    /** Orders for collection at the first time through the order screens, up to the courses screen. */
    private void startCollectionOrder() {
        // The steps are ready once the collection button exists, so startOrderScreen waits for it
        // before any click.
        startOrderScreen();
        click(R.id.ivRight);
        click(R.id.btnCollection);
        click(R.id.btnConfirm);
        waitForScreen(CourseMainFragment.class);
    }

    /** Starts the app and waits until the order screen has built its steps. */
    private void startOrderScreen() {
        startApp("1001");
        waitUntil(() -> current().getView().findViewById(R.id.btnCollection) != null);
    }

    /** What the basket page does on the server for the app's order (add an item, complete, ...); must succeed. */
    private String basketApi(String action) throws Exception {
        // Uses the token of the order the app started, so an order must already be open.
        URL url = new URL(server.baseUrl() + "/basket/api?token=" + OrderManager.getOrderToken() + "&do=" + action);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST");
        try (InputStream in = http.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Checks the raw answer text for an OK status, and shows the whole answer when it
            // fails.
            assertTrue(answer, answer.contains("\"Status\":\"OK\""));
            return answer;
        }
    }

    /** An order with the given items in its basket, opened on the Basket tab. */
    private void openBasketWith(String... items) throws Exception {
        startCollectionOrder();
        String answer = "";
        // Only the last answer is kept, because it carries the basket count after all the adds.
        for (String item : items) answer = basketApi("add&item=" + item);
        // For example, two items must produce "basketItems":2 in the last answer.
        assertTrue(answer, answer.contains("\"basketItems\":" + items.length));
        // Reports the new count to the app, as the page would after changing the basket.
        pageSends("basketItems=" + items.length);
        tab(R.id.tabBasket);
        waitForScreen(BasketFragment.class);
        idle(Duration.ofMillis(100));
    }

    private String lastUrl() {
        return shadowOf(App.gWebview).getLastLoadedUrl();
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void basketCompletesCollectionOrderThenGoodbyeGivesDirectionsAndOrderAgain() throws Exception {
        openBasketWith("201", "301");
        assertEquals(View.VISIBLE, shown(R.id.layoutNonEmptyBasket));
        assertEquals(View.GONE, shown(R.id.layoutEmptyBasket));
        // On opening a non-empty basket, the app asks the page to toggle by loading this script.
        assertEquals("javascript:appToggle(1);", lastUrl());

        // The page's reply makes the web view and the complete button visible.
        pageSends("appToggle=1");
        idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, App.gWebview.getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.btnCompleteOrder));

        // completeOrder shows the command buttons, and Complete hands the submit to the page's
        // script.
        pageSends("completeOrder=1");
        assertEquals(View.VISIBLE, shown(R.id.layoutCommandButtons));
        click(R.id.btnComplete);
        assertEquals("javascript:submitOrder();", lastUrl());
        // Completes the order on the server, as the page would after submitting.
        basketApi("complete");

        // The goodbye message opens GoodByeFragment, and the finished order's token is cleared to
        // an empty string.
        pageSends("call=goodbye");
        waitForScreen(GoodByeFragment.class);
        assertEquals("", OrderManager.getOrderToken());
        assertEquals(View.VISIBLE, shown(R.id.btnDirections));
        click(R.id.btnDirections);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The map query is the shop's name and address as the stub server gives them, prefixed
        // with "loc:".
        assertEquals("loc:Zalnera Prestwich, 12 & 14 Bury New Road, Prestwich, Manchester, M251AA",
                maps.getData().getQueryParameter("q"));

        click(R.id.btnOrderAgain);
        // Order again returns to the order screen, because the finished order's token was cleared.
        waitForScreen(OrderSingleMainFragment.class);
    }

    @Test
    public void payPalLocksTabsUntilThePageReleasesThem() throws Exception {
        openBasketWith("201");
        pageSends("appToggle=1");
        pageSends("completeOrder=1");
        // While PayPal is in progress the command buttons are hidden and tab changes are refused.
        pageSends("paypal=1");
        assertEquals(View.GONE, shown(R.id.layoutCommandButtons));
        tab(R.id.tabInfo);
        idle(Duration.ofMillis(100));
        // The tab click is refused with a warning toast, and the basket stays on screen.
        assertEquals(activity.getString(R.string.warning_confirming_paypal), toast());
        assertTrue(current() instanceof BasketFragment);

        // Once the page releases the lock, the Order tab opens again, on the courses of the order
        // that is still open.
        pageSends("paypal=0");
        tab(R.id.tabOrder);
        waitForScreen(CourseMainFragment.class);
    }

    @Test
    public void basketWithoutOrderIsEmptyAndStartOrderOpensOrdering() {
        // No order is started here, so the basket has nothing to show.
        startOrderScreen();
        tab(R.id.tabBasket);
        waitForScreen(BasketFragment.class);
        idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, shown(R.id.layoutEmptyBasket));
        assertEquals(View.GONE, shown(R.id.layoutNonEmptyBasket));
        click(R.id.btnStartOrder);
        // With no order open, Start order goes to the first order screen.
        waitForScreen(OrderSingleMainFragment.class);
    }

    @Test
    public void basketEmptiedByThePageShowsEmptyLayoutAndStartOrderResumesOrder() throws Exception {
        openBasketWith("201");
        // Removes the only item on the server before the page reports the count of 0.
        basketApi("remove&index=0");
        pageSends("basketItems=0");
        assertEquals(View.VISIBLE, shown(R.id.layoutEmptyBasket));
        assertEquals(View.GONE, shown(R.id.layoutNonEmptyBasket));
        click(R.id.btnStartOrder);
        // The order is still open, so Start order returns to its courses rather than to the first
        // order screen.
        waitForScreen(CourseMainFragment.class);
    }
}
