package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.order.OrderSingleMainFragment;

import org.junit.Test;

public class StartUpTest extends AppTestBase {

    @Test
    public void licenceOpensMainScreenWithShopSettings() {
        startApp("1001");
        waitForScreen(OrderSingleMainFragment.class);
        assertEquals("1001", OrderManager.getLicence());
        assertEquals("Zalnera Prestwich", OrderManager.getStoreSettings().getFirstStore().getShopName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabPoints).getVisibility());
    }
}
