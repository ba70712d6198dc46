/*
 * Hosts the app's bottom-tab screen. On create it fetches store settings over Retrofit with the
 * stored licence and saves them. It then builds the shared ITWebView, loads the basket page for
 * the saved order token and opens the order tab through initUI. The web page writes values into
 * GlobalData's value map, and each WebValueMapChanged event makes this class re-read that map to
 * update badges, show the idle reminder, swap in closed or offline screens and open the account
 * screen. The order is cleared on ClearOrderEvent, when the reminder is refused or left
 * unanswered, after 15 minutes in the background and on destroy.
 */
package com.zalnera.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zalnera.App;
import com.zalnera.R;
import com.zalnera.location.GPSTrackerService;
import com.zalnera.model.eventbus.ClearOrderEvent;
import com.zalnera.model.eventbus.ControlNavigatingEvent;
import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.settings.StoreSettings;
import com.zalnera.preference.GlobalData;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.base.BaseActivity;
import com.zalnera.ui.control.ITWebView;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.account.AccountBaseFragment;
import com.zalnera.ui.fragment.account.AccountFragment;
import com.zalnera.ui.fragment.account.LoginFragment;
import com.zalnera.ui.fragment.account.SignupFragment;
import com.zalnera.ui.fragment.basket.BasketFragment;
import com.zalnera.ui.fragment.basket.GoodByeFragment;
import com.zalnera.ui.fragment.info.InfoFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;
import com.zalnera.ui.fragment.order.OrderFragment;
import com.zalnera.ui.fragment.order.ShopClosedFragment;
import com.zalnera.ui.fragment.order.ShopOfflineFragment;
import com.zalnera.ui.fragment.order.course.CourseMainFragment;
import com.zalnera.ui.fragment.order.course.CoursesFragment;
import com.zalnera.ui.fragment.points.PointsFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends BaseActivity {
	/**
	 * Public request code; in onRequestPermissionsResult a denial for it only shows a toast.
	 */
	public static final int REQUEST_CAMERA_PERMISSION = 1000;
	/**
	 * Tab ids compared in switchTab and updateUI; currentTab starts at 0, which matches no tab, so
	 * the first switchTab(TAB_ORDER) is never skipped.
	 */
	private final int TAB_ORDER = 1000;
	private final int TAB_BASKET = 2000;
	private final int TAB_ACCOUNT = 3000;
	private final int TAB_POINTS = 4000;
	private final int TAB_INFO = 5000;
	private int currentTab;

	TextView tvBasketBadge, tvPointsBadge;
	GPSTrackerService gpsTrackerService;
	/**
	 * Set from ControlNavigatingEvent; while false, tab taps only show a warning, and clearOrder
	 * sets it back to true.
	 */
	boolean isNavigationEnabled = true;
	/**
	 * Replaced by a new Handler on each setTimeoutHandler call and null until the first reminder,
	 * hence the null checks before removeCallbacks.
	 */
	Handler mTimeoutHandler;
	/**
	 * Built on the first reminder and reused for later ones.
	 */
	AlertDialog mReminderDialog;

	// Fires when the inactivity reminder is left unanswered
	Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(MainActivity.this, R.string.warning_expired_automatically,
					Toast.LENGTH_LONG).show();
			if (mReminderDialog.isShowing()) {
				mReminderDialog.dismiss();
			}
			// The order and basket screens would show the cleared order, so only they are replaced
			// by a fresh order screen.
			clearOrder();
			if (mSelectedFragment instanceof OrderBaseFragment ||
					mSelectedFragment instanceof BasketFragment) {
				addFragment(new OrderFragment(), true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		tvBasketBadge = findViewById(R.id.tvBasketBadge);
		tvPointsBadge = findViewById(R.id.tvPointsBadge);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerGPSEventListener();

		// Starts the load chain: settings, then the web view, then initUI.
		getSettings();
	}


	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, but unregistering happens only in
		// onDestroy, so the check keeps a second registration from being attempted.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		long currentTime = System.currentTimeMillis();
		long lastAccessTime = OrderManager.getLastAccessTime();
		// A stored value of -1 skips the expiry check; otherwise, stopped at T and resumed at T
		// plus 16 minutes gives 960000 ms, above the limit, so the order is cleared.
		if (lastAccessTime == -1) {
			return;
		}

		// Drop the order after 15 minutes without access
		if (currentTime - lastAccessTime > 900000) {
			clearOrder();
			// Unlike the reminder timeout, only order screens are replaced here, not the basket
			// screen.
			if (mSelectedFragment instanceof OrderBaseFragment) {
				addFragment(new OrderFragment(), true);
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		clearOrder();
		EventBus.getDefault().unregister(this);
		// Pending timeouts are removed below so mTimeoutRunnable cannot run after the activity is
		// gone.
		stopTrackingLocation();
		unregisterReceiver(gpsSwitchStateReceiver);
		if (mTimeoutHandler != null) {
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Read by onResume to drop an order left for more than 15 minutes.
		OrderManager.setLastAccessTime(System.currentTimeMillis());
	}


	private void registerGPSEventListener() {
		// Two actions are registered, but onReceive acts only on PROVIDERS_CHANGED_ACTION.
		final IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		intentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
		registerReceiver(gpsSwitchStateReceiver, intentFilter);
	}


	private BroadcastReceiver gpsSwitchStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// Either provider turned on restarts tracking; both off stops it.
				if (isGPSEnabled || isNetworkEnabled) {
					startTrackGPS();
				} else {
					stopTrackingLocation();
				}
			}
		}
	};

	/**
	 * With neither provider on, the settings alert is shown; without the fine location permission,
	 * it is requested with code 2000, and a grant calls this method again, which then reaches
	 * startTrackingLocation.
	 */
	public void startTrackGPS() {
		boolean isGPS = isNetworkEnabled() || isGPSEnabled();
		if (!isGPS) {
			showSettingsAlert();
			return;
		}

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2000);
		} else {
			startTrackingLocation();
		}
	}

	private void getSettings() {
		// Hidden again in both OnGetSettingsCallback paths.
		showWaitingDialog();
		Retrofit retrofit = createRetrofit();
		NetworkAPI networkAPI = retrofit.create(NetworkAPI.class);
		String licence = OrderManager.getLicence();
		Call<StoreSettings> call = networkAPI.getSettings(licence);
		call.enqueue(new OnGetSettingsCallback());
	}


	private void initializeWebView() {
		showWaitingDialog();
		Context context = MainActivity.this;
		// Kept in the static App.gWebview, which the reminder dialog and dockingWebView read, so
		// this must run before either of them.
		App.gWebview = new ITWebView(context);
		ITWebView webView = App.gWebview;
		webView.setVisibility(View.INVISIBLE);
		// Passing true also clears the disk cache, so the basket page is fetched anew.
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideWaitingDialog();
				initUI();
			}
		});

		String token = OrderManager.getOrderToken();
		if (!TextUtils.isEmpty(token)) {
			// With basket URL U and token T, this loads U?appstart=T&mode=all.
			String template = "%s?appstart=%s&mode=all";
			String url = String.format(template, OrderManager.getStoreSettings().getOrderingBasketURL(), token);
			webView.loadUrl(url);
		} else {
			// With no token, no page is loaded, so nothing would fire onPageFinished; the UI is
			// initialised here instead.
			hideWaitingDialog();
			initUI();
		}
		// Runs in both branches, docking the still hidden web view into the bottom container.
		dockingWebView();
	}


	public void initUI() {

		switchTab(TAB_ORDER);
		updateBadge();
	}


	public void onTabClick(View view) {
		if (!isNavigationEnabled) {
			showToast(R.string.warning_confirming_paypal);
			return;
		}

		// Maps each tab view id to its tab constant; other ids do nothing.
		switch (view.getId()) {
			case R.id.tabOrder:
				switchTab(TAB_ORDER);
				break;
			case R.id.tabBasket:
				switchTab(TAB_BASKET);
				break;
			case R.id.tabAccount:
				switchTab(TAB_ACCOUNT);
				break;
			case R.id.tabPoints:
				switchTab(TAB_POINTS);
				break;
			case R.id.tabInfo:
				switchTab(TAB_INFO);
				break;
		}
	}


	protected void switchTab(int tabType) {
		// Tapping the tab already shown does nothing.
		if (currentTab == tabType) return;

		// A refused basket switch puts the previous tab back, as no fragment changes.
		int previousTab = currentTab;
		currentTab = tabType;

		switch (tabType) {
			case TAB_ORDER:
				addFragment(new OrderFragment(), true);
				break;
			case TAB_BASKET:
				StoreSettings settings = OrderManager.getStoreSettings();
				// In single-store mode the basket opens only when settings name a first store that
				// reports itself available; with several stores it opens directly.
				if (GlobalData.getInstance().isSingleStore()) {
					if (settings != null && settings.getFirstStore() != null) {
						boolean available = settings.getFirstStore().isStoreAvailable();
						if (available) {
							addFragment(new BasketFragment(), true);
						} else {
							showToast(R.string.warning_shop_is_not_available);
							currentTab = previousTab;
						}

					} else {
						showToast(R.string.warning_shop_is_not_available);
						currentTab = previousTab;
					}
				} else {
					addFragment(new BasketFragment(), true);
				}
				break;
			case TAB_ACCOUNT:
				addFragment(new AccountBaseFragment(), true);
				break;
			case TAB_POINTS:
				addFragment(new PointsFragment(), true);
				break;
			case TAB_INFO:
				addFragment(new InfoFragment(), true);
				break;
		}
	}


	/**
	 * Derives the tab from the fragment actually shown, so screens opened by events or addFragment
	 * still light the right tab; fragments not listed leave currentTab unchanged.
	 */
	private void setCurrentTab() {
		if (mSelectedFragment == null) return;

		if (mSelectedFragment instanceof OrderFragment ||
				mSelectedFragment instanceof OrderBaseFragment) {
			currentTab = TAB_ORDER;
		} else if (mSelectedFragment instanceof BasketFragment ||
				mSelectedFragment instanceof GoodByeFragment) {
			currentTab = TAB_BASKET;
		} else if (mSelectedFragment instanceof AccountFragment ||
				mSelectedFragment instanceof LoginFragment ||
				mSelectedFragment instanceof SignupFragment) {
			currentTab = TAB_ACCOUNT;
		} else if (mSelectedFragment instanceof PointsFragment) {
			currentTab = TAB_POINTS;
		} else if (mSelectedFragment instanceof InfoFragment) {
			currentTab = TAB_INFO;
		}
	}

	@Override
	public void updateUI() {
		// Nothing is highlighted until a fragment is shown.
		if (mSelectedFragment == null) return;

		setCurrentTab();

		((ImageView) findViewById(R.id.ivOrder)).setImageResource(currentTab == TAB_ORDER ?
				R.drawable.ic_order_selected : R.drawable.ic_order);

		((ImageView) findViewById(R.id.ivBasket)).setImageResource(currentTab == TAB_BASKET ?
				R.drawable.ic_basket_selected : R.drawable.ic_basket);

		((ImageView) findViewById(R.id.ivAccount)).setImageResource(currentTab == TAB_ACCOUNT ?
				R.drawable.ic_account_selected : R.drawable.ic_account);

		((ImageView) findViewById(R.id.ivPoints)).setImageResource(currentTab == TAB_POINTS ?
				R.drawable.ic_points_selected : R.drawable.ic_points);

		((ImageView) findViewById(R.id.ivInfo)).setImageResource(currentTab == TAB_INFO ?
				R.drawable.ic_info_selected : R.drawable.ic_info);

		int colorNormal = getResources().getColor(R.color.colorBottomText);
		int colorHighlight = getResources().getColor(R.color.colorBottomTextHighlight);

		((TextView) findViewById(R.id.tvOrder)).setTextColor(currentTab == TAB_ORDER ? colorHighlight : colorNormal);
		((TextView) findViewById(R.id.tvBasket)).setTextColor(currentTab == TAB_BASKET ? colorHighlight : colorNormal);
		((TextView) findViewById(R.id.tvAccount)).setTextColor(currentTab == TAB_ACCOUNT ? colorHighlight : colorNormal);
		((TextView) findViewById(R.id.tvPoints)).setTextColor(currentTab == TAB_POINTS ? colorHighlight : colorNormal);
		((TextView) findViewById(R.id.tvInfo)).setTextColor(currentTab == TAB_INFO ? colorHighlight : colorNormal);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WebValueMapChanged event) {
		// The event carries no data; the shared map is read as a whole, and each key below is
		// handled only when present.
		HashMap<String, String> webObjects = GlobalData.getInstance().getValueMap();
		if (webObjects != null && webObjects.size() > 0) {
			if (webObjects.containsKey("basketItems")) {
				OrderManager.setBasketItems(webObjects.get("basketItems"));
				updateBadge();
			}

			if (webObjects.containsKey("OrderPoints")) {
				OrderManager.setOrderPoints(webObjects.get("OrderPoints"));
				updateBadge();
			}

			if (webObjects.containsKey("TotalPrice")) {
				OrderManager.setTotalPrice(webObjects.get("TotalPrice"));
			}

			// Only the value "1" opens the reminder.
			if (webObjects.containsKey("idleReminder") &&
					webObjects.get("idleReminder").equals("1")) {
				showReminderDialog();
			}

			if (webObjects.containsKey("shopclosed")) {
				String value = webObjects.get("shopclosed");
				// "1" means closed and "2" offline; other values are ignored, and the screen is
				// replaced only while an order screen is shown.
				if (value.equals("1")) {
					showToast(R.string.shop_closed);
					if (mSelectedFragment instanceof OrderBaseFragment) {
						addFragment(new ShopClosedFragment(), true);
					}
				} else if (value.equals("2")) {
					showToast(R.string.shop_offline);
					if (mSelectedFragment instanceof OrderBaseFragment) {
						addFragment(new ShopOfflineFragment(), true);
					}
				}
			}

			if (webObjects.containsKey("goto")) {
				String destination = webObjects.get("goto");
				// Both the login and the signup destination open AccountFragment.
				if (destination != null &&
						(destination.equals("uaclogin") || destination.equals("uacsignup"))) {
					addFragment(new AccountFragment(), true);
				}
			}
		}

		// Also reached when the map is empty, so the course main and basket fragments get every
		// event.
		if (mSelectedFragment instanceof CourseMainFragment) {
			((CourseMainFragment) mSelectedFragment).processMessageEvent(event);
		} else if (mSelectedFragment instanceof BasketFragment) {
			((BasketFragment) mSelectedFragment).processMessageEvent(event);
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ControlNavigatingEvent event) {
		// Read by onTabClick.
		isNavigationEnabled = event.isNavigationEnabled();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ClearOrderEvent event) {
		clearOrder();
	}

	private void clearOrder() {
		// Navigation is re-enabled so tabs respond again, and the badges are refreshed last
		// because updateBadge reads the just-cleared OrderManager values.
		GlobalData.getInstance().clearValueMap();
		isNavigationEnabled = true;
		OrderManager.clearOrder();
		updateBadge();
	}


	private void updateBadge() {
		boolean noOrderToken = TextUtils.isEmpty(OrderManager.getOrderToken());
		// Without a token both badges are hidden, whatever counts are stored.
		if (noOrderToken) {
			tvBasketBadge.setVisibility(View.INVISIBLE);
			tvPointsBadge.setVisibility(View.INVISIBLE);
			return;
		}

		String basketItems = OrderManager.getBasketItems();
		// "0" hides the basket badge; any other text is shown as is.
		tvBasketBadge.setVisibility(basketItems.equals("0") ? View.INVISIBLE : View.VISIBLE);
		tvBasketBadge.setText(basketItems);

		String orderPoints = OrderManager.getOrderPoints();
		// The points badge is shown only for non-"0" values of at most two characters: "45" is
		// visible, while "120" stays hidden though its text is still set.
		if (orderPoints.length() <= 2) {
			tvPointsBadge.setVisibility(orderPoints.equals("0") ? View.INVISIBLE : View.VISIBLE);
		} else {
			tvPointsBadge.setVisibility(View.INVISIBLE);
		}

		tvPointsBadge.setText(orderPoints);
	}


	private void showReminderDialog() {
		// Built once; each later show reuses it and restarts the timeout.
		if (mReminderDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.warning_inactivity);
			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes calls two functions on the shared web view and cancels the timeout.
					App.gWebview.executeJS("javascript:idleTracker();");
					App.gWebview.executeJS("javascript:loadMenu();");
					if (mTimeoutHandler != null) {
						mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
					}
				}
			});

			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No clears the order at once, like the timeout but without its toast, and
					// cancels the timeout.
					clearOrder();
					if (mSelectedFragment instanceof OrderBaseFragment ||
							mSelectedFragment instanceof BasketFragment) {
						addFragment(new OrderFragment(), true);
					}

					if (mTimeoutHandler != null) {
						mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
					}
				}
			});
			mReminderDialog = builder.create();
		}
		mReminderDialog.show();
		setTimeoutHandler();
	}


	private void setTimeoutHandler() {
		// The pending run on the old handler is removed before it is replaced, so repeated
		// reminders leave one timeout, 60000 ms (60 s) after the last show.
		if (mTimeoutHandler != null) {
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		}

		mTimeoutHandler = new Handler();
		mTimeoutHandler.postDelayed(mTimeoutRunnable, 60000);
	}


	@Override
	public void addFragment(BaseFragment fragment, boolean asFirstScreen) {
		// When a new first screen replaces the courses or basket screen, the web view is first
		// hidden and docked back into the bottom container.
		if (asFirstScreen &&
				mSelectedFragment != null &&
				(mSelectedFragment instanceof CoursesFragment || mSelectedFragment instanceof BasketFragment)) {
			dockingWebView();
		}

		super.addFragment(fragment, asFirstScreen);
	}


	private void dockingWebView() {
		ViewGroup layoutBottom = findViewById(R.id.layoutWebViewContainer);
		App.gWebview.setVisibility(View.INVISIBLE);
		App.dockingWebView(layoutBottom);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA_PERMISSION:
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					showToast("Permission denied to camera");
				}
				break;
			// Matches the request code in startTrackGPS; an empty result array, as from a
			// cancelled request, counts as a denial.
			case 2000:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startTrackGPS();
				} else {
					showToast("Permission denied to location");
				}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only to the login and signup fragments.
		if (mSelectedFragment instanceof LoginFragment ||
				mSelectedFragment instanceof SignupFragment) {
			mSelectedFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Retrofit on Android delivers these callbacks on the main thread, so views are changed
	 * directly.
	 */
	class OnGetSettingsCallback implements Callback<StoreSettings> {
		@Override
		public void onResponse(Call<StoreSettings> call, Response<StoreSettings> response) {
			hideWaitingDialog();
			StoreSettings storeSettings = response.body();
			// An error answer carries no settings: it fails like a network error.
			if (storeSettings == null) {
				onFailure(call, null);
				return;
			}
			OrderManager.setStoreSettings(storeSettings);

			// A non-empty licence in the answer replaces the stored one; otherwise the licence
			// used for this request is kept.
			if (storeSettings != null && !TextUtils.isEmpty(storeSettings.getOrderingLicence())) {
				String licence = storeSettings.getOrderingLicence();
				OrderManager.setLicence(licence);
			}

			// The points tab is shown only when the point system flag is set.
			if (storeSettings != null && storeSettings.isUACPointSystem()) {
				findViewById(R.id.tabPoints).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tabPoints).setVisibility(View.GONE);
			}

			// Runs after the settings are saved, because initializeWebView reads the basket URL
			// from them.
			initializeWebView();
		}


		@Override
		public void onFailure(Call<StoreSettings> call, Throwable t) {
			// No retry is made, so the web view and tabs are not set up after a failure.
			hideWaitingDialog();
			showToast(R.string.error_network_connection);
		}
	}
}
