/*
 * Hosts two course sub-pages in a ViewPager that the user cannot swipe; it starts on the first
 * page and moves to the second only when requestCallUrl is called. It listens on the default
 * EventBus for WebValueMapChanged. A TotalPrice entry is stored through OrderManager and redrawn
 * as pounds. A popup entry becomes an AlertDialog whose buttons run JavaScript in subFragment2.
 * The whole map is then forwarded to subFragment2. The restart button posts a ClearOrderEvent and
 * opens OrderFragment.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnera.R;
import com.zalnera.model.eventbus.ClearOrderEvent;
import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.basket.BasketFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;
import com.zalnera.ui.fragment.order.OrderFragment;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoursesFragment extends OrderBaseFragment implements View.OnClickListener{
    ViewPager viewPager;
    CourseSubFragment1 subFragment1;
    CourseSubFragment2 subFragment2;
    ViewPagerAdapter mAdapter;
    TextView tvTotalPrice;
    Button btnCourses;
    Button btnRestartOrder;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_courses, container, false);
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

        viewPager = mRootView.findViewById(R.id.viewPager);
        // Swiping is blocked; pages are switched only from code
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // With a limit of 3 and only two pages, neither sub-fragment is destroyed while off
        // screen, so subFragment2 keeps its state while page 0 is shown.
        viewPager.setOffscreenPageLimit(3);
        // Both sub-fragments receive this host fragment. The adapter hands out these same
        // instances instead of creating new ones, so the fields always refer to the pages actually
        // shown.
        subFragment1 = new CourseSubFragment1(this);
        subFragment2 = new CourseSubFragment2(this);

        // The no-argument Handler posts to the current (main) looper, so updateUI runs on the UI
        // thread DELAY_FOR_UI milliseconds after the view exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        }, DELAY_FOR_UI);
    }

    @Override
    public void updateUI() {
        // A fresh adapter is built on every call, so calling updateUI again resets the pager to
        // page 0 and re-reads the stored total.
        mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        // tvTotalPrice is only found here. A price event that arrives before updateUI still stores
        // the value through OrderManager, and the NullPointerException is swallowed in
        // updateTotalPrice; this call then shows the stored value.
        tvTotalPrice = mRootView.findViewById(R.id.tvTotalPrice);
        tvTotalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new BasketFragment(), true);
            }
        });

        updateTotalPrice();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, but unregistering happens only in
        // onDestroy. The guard stops EventBus from rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription stays active between onStop and onDestroy, so events still update the
        // price and can raise popups while the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers on the UI thread, which the label update and AlertDialog below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebValueMapChanged event) {
        HashMap<String, String> valueMap = event.getValueMap();

        if (valueMap != null) {
            if (valueMap.containsKey("TotalPrice")) {
                OrderManager.setTotalPrice(valueMap.get("TotalPrice"));
                updateTotalPrice();
            }

            if (valueMap.containsKey("popup")) {
                String popup = valueMap.get("popup");
                processPopup(popup);
            }

            // The full map goes to subFragment2 whatever keys it holds, after the price and popup
            // have been handled here.
            if(subFragment2 != null)
                subFragment2.valueMapChanged(valueMap);
        }
    }

    private void updateTotalPrice() {
        try {
            String totalPrice = OrderManager.getTotalPrice();
            // The stored total is treated as pence: "1250" becomes 12.5 and is shown as "£12.50".
            // A null or non-numeric value throws, the catch ignores it, and the label keeps its
            // old text.
            Double price = Double.parseDouble(totalPrice) / 100.0;
            tvTotalPrice.setText(String.format(Locale.ENGLISH, "£%.2f", price));
        } catch (Exception e) {
        }
    }

    // Popup format: type¬message¬okFunction¬cancelFunction
    private void processPopup(String popup) {
        if (TextUtils.isEmpty(popup)) return;

        // TextUtils.split treats the separator as a regex, and ¬ has no special meaning there. For
        // example "2¬Remove item?¬doRemove()¬doKeep()" gives type "2", the message, an OK function
        // and a cancel function.
        String[] args = TextUtils.split(popup, "¬");
        String type = "0";
        String message = "";
        String ok = "";
        String cancel = "";
        // Fields are assigned in order, so "1" alone keeps type "1" and leaves the message empty
        // when args[1] is out of range.
        try {
            type = args[0];
            message = args[1];
        } catch (Exception e) {
        }

        // If only three parts are present, ok is set and cancel stays empty.
        try {
            ok = args[2];
            cancel = args[3];
        } catch (Exception e) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert);

        // Type "1" shows OK only, "2" shows OK and Cancel, and "3" shows Yes and No. Any other
        // type shows the message with no buttons, to be closed by back or by tapping outside.
        if (type.equals("1")) {
            // ok and cancel are reassigned inside the try blocks, so the anonymous listeners need
            // final copies.
            final String finalOk = ok;
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (subFragment2 != null)
                        subFragment2.executeJS("javascript:" + finalOk);
                }
            });
        } else if (type.equals("2")) {
            final String finalOk = ok;
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (subFragment2 != null)
                        subFragment2.executeJS("javascript:" + finalOk);
                }
            });

            final String finalCancel = cancel;
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (subFragment2 != null)
                        subFragment2.executeJS("javascript:" + finalCancel);
                }
            });
        } else if (type.equals("3")) {
            final String finalOk = ok;
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (subFragment2 != null)
                        subFragment2.executeJS("javascript:" + finalOk);
                }
            });

            final String finalCancel = cancel;
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (subFragment2 != null)
                        subFragment2.executeJS("javascript:" + finalCancel);
                }
            });
        }

        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCourses:
                // The sub-fragment's command buttons are hidden before sliding back to the course
                // list page.
                if(subFragment2!=null)
                    subFragment2.hideCommandButtons();
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btnRestartOrder:
                restartOrder();
                break;
        }
    }

    /**
     * The URL runs in subFragment2 at once. The page switch to index 1 waits 500 ms, on the main
     * looper.
     */
    void requestCallUrl(String url){
        if(subFragment2!=null)
            subFragment2.executeJS(url);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1, true);
            }
        }, 500);
    }

    private void restartOrder() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restart_order_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The clear event is posted before OrderFragment is added, so subscribers
                        // see the reset before navigation.
                        EventBus.getDefault().post(new ClearOrderEvent());
                        addFragment(new OrderFragment(), true);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The adapter is an inner class so it can read subFragment1 and subFragment2 from the host.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private Context _context;

        public ViewPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            _context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // The blank Fragment is returned only for positions other than 0 and 1, which
            // getCount's limit of 2 never requests.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = subFragment1;
                    break;
                case 1:
                    fragment = subFragment2;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
