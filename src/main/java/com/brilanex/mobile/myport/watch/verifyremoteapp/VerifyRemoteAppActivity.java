/*
 * Shows whether the companion phone app is installed and whether the sonnerie, elevator and locks
 * features and the chosen navigation mode are working. The launching intent says whether a phone
 * with the app was found. If one was, the feature icons start as sync placeholders and the mode
 * row is filled from preferences and local NFC/BLE checks. If not, the feature rows are hidden and
 * a button offers to open the app's store page on the phone. While resumed, StatusReceiver listens
 * for settings and sync broadcasts and swaps the placeholders for check, cross or cloud-off icons.
 */
package com.brilanex.mobile.myport.watch.verifyremoteapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.wearable.view.ConfirmationOverlay;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.basic.BaseActivity2;

import android.support.wearable.phone.PhoneDeviceType;
import com.google.android.wearable.intent.RemoteIntent;
import settings.SettingsExtras;
import storage.PhoneAppCheck;
import util.Preferences;
import data.CardStore;
import sync.SyncClient;

public class VerifyRemoteAppActivity extends BaseActivity2 {

	private static final String TAG = "VerifyRemoteAppActivity";

	private TextView installedOnPhoneCheck;
	private TextView sonnerieCheck;
	private TextView elevatorCheck;
	private TextView locksCheck;
	private TextView modeCheck;
	private Button openButton;
	private TextView versionText;

	/**
	 * Stays false when the intent has no extras. In that case neither showInstalled nor
	 * showNotInstalled runs, and onResume skips the phone app check.
	 */
	private boolean hasPhoneWithApp;

	/**
	 * Receives the outcome of the remote store launch. Code 0 shows the default confirmation
	 * overlay, code 1 shows an overlay of type 1, and any other code throws IllegalStateException.
	 */
	private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
		@Override protected void onReceiveResult (final int resultCode, final Bundle resultData) {
			ConfirmationOverlay feedback;
			switch (resultCode) {
				case 0:   feedback = new ConfirmationOverlay();            break; // success
				case 1:   feedback = new ConfirmationOverlay().setType(1); break; // failure
				default:  throw new IllegalStateException("Unexpected result " + resultCode);
			}
			feedback.showOn(VerifyRemoteAppActivity.this);
		}
	};

	@Override public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_remote_app_activity);

		installedOnPhoneCheck = (TextView) findViewById(R.id.installed_on_phone_check);
		sonnerieCheck = (TextView) findViewById(R.id.sonnerie_check);
		elevatorCheck = (TextView) findViewById(R.id.elevator_check);
		locksCheck = (TextView) findViewById(R.id.locks_check);
		modeCheck = (TextView) findViewById(R.id.mode_check);
		versionText = (TextView) findViewById(R.id.version_text_view);

		openButton = (Button) findViewById(R.id.remote_open_button);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openAppInStore();
			}
		});

		showVersion();

		CardStore.init(this);

		final Bundle b = getIntent().getExtras();
		if (b != null) {
			hasPhoneWithApp = b.getBoolean("has-phone-with-app", false);
			Log.d(TAG, "check app installed on phone: " + hasPhoneWithApp);
			if (hasPhoneWithApp) {
				final String phoneName = b.getString("phonename-with-app", "unknown");
				showInstalled(phoneName);
			} else {
				showNotInstalled();
			}
		}
		// Created once here and registered only between onResume and onPause, so status broadcasts
		// are ignored while the activity is paused.
		statusReceiver = new StatusReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone app check is repeated on each resume, but only when the launching intent
		// reported a phone with the app.
		if (hasPhoneWithApp) {
			PhoneAppCheck.getInstance(this).check();
		}

		SyncClient.getInstance(this).requestStatus();

		IntentFilter filter = new IntentFilter();
		filter.addAction("settings-action");
		filter.addAction("sync-action");
		filter.addAction("verify-remote-app");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(statusReceiver, filter);
		}
	}

	@Override protected void onPause() {
		unregisterReceiver(statusReceiver);
		super.onPause();
	}

	public class StatusReceiver extends BroadcastReceiver {
		@Override public void onReceive (final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Within "settings-action", the "connectivity" extra takes precedence over the feature
			// flags. A missing feature flag reads as false and so shows the cross icon.
			if (action.equals("settings-action")) {
				if (intent.hasExtra("connectivity")) {
					setCloudOffIcons();
				} else if (intent.hasExtra(SettingsExtras.SONNERIE_KEY)) {
					setStatusIcon(sonnerieCheck, checkIcon(intent.getBooleanExtra(SettingsExtras.SONNERIE_KEY, false)));
					setStatusIcon(elevatorCheck, checkIcon(intent.getBooleanExtra(SettingsExtras.ELEVATOR_KEY, false)));
					setStatusIcon(locksCheck, checkIcon(intent.getBooleanExtra(SettingsExtras.LOCKS_KEY, false)));
				}
			} else if (action.equals("sync-action")) {
				// only show the failed state
				final int status = intent.getIntExtra("sync-status", -1);
				// Any other status, including a missing extra read as -1, leaves the icons
				// unchanged.
				if (status == -2) {
					setCloudOffIcons();
				}
			}
		}

		private void setCloudOffIcons () {
			setStatusIcon(sonnerieCheck, R.drawable.ic_cloud_off_white_24dp);
			setStatusIcon(elevatorCheck, R.drawable.ic_cloud_off_white_24dp);
			setStatusIcon(locksCheck, R.drawable.ic_cloud_off_white_24dp);
		}
	}

	private StatusReceiver statusReceiver;


	private void showInstalled (final String phoneName) {
		// The phone name falls back to "unknown" when the intent omits "phonename-with-app".
		installedOnPhoneCheck.setText(String.format(getString(R.string.verifyremoteapp_state_phoneapp), phoneName));
		setStatusIcon(installedOnPhoneCheck, R.drawable.ic_cc_checkmark);

		// these are updated later by StatusReceiver
		setStatusIcon(sonnerieCheck, R.drawable.ic_sync_white_24dp);
		setStatusIcon(elevatorCheck, R.drawable.ic_sync_white_24dp);
		setStatusIcon(locksCheck, R.drawable.ic_sync_white_24dp);
		updateModeStatus();
		// INVISIBLE hides the button but keeps its layout space.
		openButton.setVisibility(View.INVISIBLE);
	}

	private void showNotInstalled() {
		installedOnPhoneCheck.setText(R.string.verifyremoteapp_notinstalled);
		setStatusIcon(installedOnPhoneCheck, R.drawable.ic_cc_clear);

		sonnerieCheck.setVisibility(View.INVISIBLE);
		elevatorCheck.setVisibility(View.INVISIBLE);
		locksCheck.setVisibility(View.INVISIBLE);
		modeCheck.setVisibility(View.INVISIBLE);

		openButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the stored navigation mode, defaulting to none. None shows the warning icon, because
	 * modeIcon with showWarning true ignores okay. NFC or BLE alone shows a check and an enabled
	 * title when its check returns null, otherwise a cross and the problem text. Both shows a
	 * check only if both checks pass; otherwise the NFC problem is preferred, e.g. NFC off and BLE
	 * on gives a cross with "NFC disabled". Stored values outside 0 to 3 leave the row untouched.
	 */
	private void updateModeStatus() {
		final Preferences prefs = Preferences.getInstance(VerifyRemoteAppActivity.this);
		int navMode = prefs.getInt("settings_navigation_mode", NAV_MODE_NONE);
		switch (navMode) {
			case NAV_MODE_NONE:
				setStatusIcon(modeCheck, modeIcon(false, true));
				setStatusTextRes(modeCheck, R.string.no_nav_mode);
				break;
			case NAV_MODE_NFC:
				String nfcProblem = getNfcProblem(this);
				setStatusIcon(modeCheck, checkIcon(nfcProblem == null));
				setStatusText(modeCheck, nfcProblem == null ? getString(R.string.nfc_enabled_title) : nfcProblem);
				break;
			case NAV_MODE_BLE:
				String bleProblem = getBleProblem(this);
				setStatusIcon(modeCheck, checkIcon(bleProblem == null));
				setStatusText(modeCheck, bleProblem == null ? getString(R.string.ble_enabled_title) : bleProblem);
				break;
			case NAV_MODE_BOTH:
				nfcProblem = getNfcProblem(this);
				bleProblem = getBleProblem(this);
				if (nfcProblem == null && bleProblem == null) {
					setStatusIcon(modeCheck, checkIcon(true));
					setStatusText(modeCheck, getString(R.string.nfc_and_ble_enabled_title));
				} else {
					setStatusIcon(modeCheck, checkIcon(false));
					setStatusText(modeCheck, nfcProblem != null ? nfcProblem : bleProblem);
				}
				break;
		}
	}

	/**
	 * Values stored under the preference "settings_navigation_mode".
	 */
	private static final int NAV_MODE_NONE = 0;

	private static final int NAV_MODE_NFC = 1;

	private static final int NAV_MODE_BLE = 2;

	private static final int NAV_MODE_BOTH = 3;


	private int checkIcon (final boolean okay) {
		return okay ? R.drawable.ic_cc_checkmark : R.drawable.ic_cc_clear;
	}

	/**
	 * showWarning overrides okay and always gives the exclamation icon.
	 */
	private int modeIcon (final boolean okay, final boolean showWarning) {
		return showWarning ? R.drawable.exclamation_white: checkIcon(okay);
	}

	private void setStatusIcon (final TextView view, final int resId) {
		// Places the icon in the left drawable slot and clears the other three by passing 0.
		view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	private void setStatusTextRes (final TextView view, final int resId) {
		view.setText(resId);
	}

	private void setStatusText (final TextView view, final String str) {
		view.setText(str);
	}

	/**
	 * Shows the version as name plus code in parentheses, e.g. name "2.1" and code 45 give "2.1
	 * (45)". A null name leaves the text as it is. The early return skips the warning log on
	 * success, and any exception's message is logged instead.
	 */
	private void showVersion() {
		String e = null;
		try {
			final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			final String versionName = packageInfo.versionName;
			final int versionCode = packageInfo.versionCode;
			if (versionName != null) {
				final String version = versionName + " (" + versionCode + ")";
				versionText.setText(version);
			}
			return;
		} catch (final PackageManager.NameNotFoundException nnfe) {
			e = nnfe.getMessage();
		} catch (final Exception ex) {
			e = ex.getMessage();
		}
		Log.w(TAG, e);
	}

	/**
	 * Device type 1 opens the app's store listing on an Android phone, and type 2 opens a store
	 * page on an iOS phone, both through RemoteIntent with resultReceiver reporting the outcome.
	 * Type 0 and any other value only log, so nothing opens.
	 */
	private void openAppInStore() {
		Log.d(TAG, "openAppInStoreOnPhone");
		final int phoneDeviceType = PhoneDeviceType.getPhoneDeviceType(this.getApplicationContext());
		Intent intent;
		switch(phoneDeviceType){
			case 0:
				Log.d(TAG, "\tDEVICE_TYPE_ERROR_UNKNOWN");
				break;
			case 1:
				Log.d(TAG, "\tDEVICE_TYPE_ANDROID");
				intent = new Intent(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE)
						.setData(Uri.parse("market://details?id=com.brilanex.mobile.myport"));
				RemoteIntent.startRemoteActivity(this.getApplicationContext(), intent, resultReceiver);
				break;
			case 2:
				Log.d(TAG, "\tDEVICE_TYPE_IOS");
				intent = new Intent(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE)
						.setData(Uri.parse("https://itunes.apple.com/us/app/android-wear/id986496028?mt=8"));
				RemoteIntent.startRemoteActivity(this.getApplicationContext(), intent, resultReceiver);
				break;
		}
	}

	/**
	 * Returns null when BLE is usable, otherwise a short reason. Checks run in order: the
	 * Bluetooth system service must be a BluetoothManager, the OS must declare the BLE feature,
	 * and the default adapter must be enabled. Any exception on the way returns its message
	 * instead.
	 */
	public static String getBleProblem (final Context context) {
		try {
			if (!(context.getSystemService(BLUETOOTH_SERVICE) instanceof BluetoothManager)) return "no BT support (HW)";
			else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return "no BLE support (OS)";
			else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) return "BLE disabled";
			else return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Returns null when NFC card emulation is usable, otherwise a reason. Checks run in order: an
	 * adapter must exist, it must be enabled, a package manager must be available, and the HCE
	 * feature must be declared. Any exception returns its message.
	 */
	public static String getNfcProblem (final Context context) {
		try {
			final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
			if (nfcAdapter == null) return "no NFC support (HW)";
			else if (!nfcAdapter.isEnabled()) return "NFC disabled";
			else if (context.getPackageManager() == null) return "no NFC SW support (OS)";
			else if (!context.getPackageManager().hasSystemFeature("android.hardware.nfc.hce")) return "no NFC HCE support";
			else return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}


}
