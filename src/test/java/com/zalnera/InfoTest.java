/*
 * Drives the Info tab under Robolectric for a single-store licence and a several-store one,
 * checking the opening-hours screen and the intents its contact buttons start. openInfo brings the
 * app up on the Info tab. started reads the next activity the shadow recorded, so each contact
 * click is followed by exactly one started call that consumes its intent in order. With several
 * stores, each action first shows a list dialog, and the chosen item decides which store's details
 * are used.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnera.ui.fragment.info.InfoFragment;
import com.zalnera.ui.fragment.info.OpeningHoursFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InfoTest extends AppTestBase {

    @Test
    public void infoTabShowsHoursAndContacts() {
        openInfo("1001");
        click(R.id.btnOpeningHours);
        waitForScreen(OpeningHoursFragment.class);
        assertEquals("Zalnera Prestwich", this.<TextView>view(R.id.tvShopName).getText().toString());
        ListView times = view(R.id.lvTimes);
        // The adapter holds seven rows, one per weekday, but rows are laid out later, so the test
        // waits for children before reading the first one.
        assertEquals(7, times.getAdapter().getCount());
        waitUntil(() -> times.getChildCount() > 0);
        View monday = times.getChildAt(0);
        assertEquals("Monday", ((TextView) monday.findViewById(R.id.tvDayOfWeek)).getText().toString());
        assertEquals("CLOSED", ((TextView) monday.findViewById(R.id.tvTimes)).getText().toString());
        click(R.id.ivBack);
        waitForScreen(InfoFragment.class);

        click(R.id.btnPhoneUs);
        // Each started() consumes the intent its click queued. An unread one would be returned to
        // the next assertion instead.
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0161 555 0101", dial.getDataString());

        click(R.id.btnEmailUs);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent comes wrapped in a chooser, so the SENDTO intent is taken from the
        // chooser's EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("prestwich@zalnera.example", mail.getData().getSchemeSpecificPart());

        click(R.id.btnWebsite);
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://zalnera.example/", web.getDataString());

        click(R.id.btnPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // no app can view the site or dial
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checks on, the shadow rejects starts that no registered activity resolves,
        // and the buttons answer with a toast instead of an intent.
        click(R.id.btnWebsite);
        assertEquals("No app can open https://zalnera.example/", toast());
        click(R.id.btnPhoneUs);
        assertEquals("No app can dial 0161 555 0101", toast());
    }

    @Test
    public void severalStoresArePickedFromADialog() {
        openInfo("GROUP7");
        click(R.id.btnOpeningHours);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists the group's three stores, and item 1 is the store the hours screen must
        // then name.
        assertEquals(3, shadowOf(picker).getItems().length);
        assertEquals("Zalnera Salford", shadowOf(picker).getItems()[1].toString());
        shadowOf(picker).clickOnItem(1);
        waitForScreen(OpeningHoursFragment.class);
        assertEquals("Zalnera Salford", this.<TextView>view(R.id.tvShopName).getText().toString());
        click(R.id.ivBack);
        waitForScreen(InfoFragment.class);

        click(R.id.btnPhoneUs);
        // Phone and email show the same store picker, and the index chooses whose number or
        // address is used: here the third store, then the first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("tel:0161 555 0203", started().getDataString());

        click(R.id.btnEmailUs);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("prestwich@zalnera.example", mail.getData().getSchemeSpecificPart());
    }

    private void openInfo(String licence) {
        startApp(licence);
        // 300 ms pass on the start screen before the Info tab is tapped.
        idle(Duration.ofMillis(300));
        tab(R.id.tabInfo);
        waitForScreen(InfoFragment.class);
    }

    private Intent started() {
        // A 10 ms idle lets the click's posted work run before the recorded intent is read. The
        // shadow returns null if nothing was started.
        idle(Duration.ofMillis(10));
        return shadowOf(activity).getNextStartedActivity();
    }
}
