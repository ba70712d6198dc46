package com.zalnera;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnera.ui.MainActivity;
import com.zalnera.ui.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command: the stub shop server and the app under Robolectric, started from its launcher
 * TestActivity with the licence typed in (-Dlicence=..., default 1001) and confirmed, printing what
 * MainActivity shows on each tab. Left out of the test run; started by `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Shop server: " + server.baseUrl());
        // setup runs the launcher through create, start and resume.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) test.findViewById(R.id.etLicence)).setText(System.getProperty("licence", "1001"));
        System.out.println("\n== Licence screen");
        print(test.getWindow().getDecorView());
        test.findViewById(R.id.btnConfirm).performClick();

        // MainActivity is built from the intent that the confirm started, so the typed licence
        // reaches it.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(test).getNextStartedActivity()).setup();
        activity = controller.get();
        int[] tabs = {R.id.tabOrder, R.id.tabBasket, R.id.tabAccount, R.id.tabPoints, R.id.tabInfo};
        for (int tab : tabs) {
            // Hidden tabs are skipped.
            if (activity.findViewById(tab).getVisibility() != View.VISIBLE) continue;
            tab(tab);
            // Start-up gets a second before the tab's view is awaited and printed.
            idle(java.time.Duration.ofSeconds(1));
            waitUntil(() -> current() != null && current().getView() != null);
            System.out.println("\n== " + current().getClass().getSimpleName());
            print(current().getView());
        }
        System.out.println("\n== Tab bar");
        print(activity.findViewById(R.id.layoutTabBar));
    }

    /**
     * Prints the visible views depth first. A hidden group hides its children too.
     */
    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, but an EditText always prints, showing its hint when empty.
        if (view instanceof TextView && ((TextView) view).length() + (view instanceof EditText ? 1 : 0) > 0) {
            CharSequence text = ((TextView) view).getText();
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + (text.length() > 0 ? text : ((TextView) view).getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
