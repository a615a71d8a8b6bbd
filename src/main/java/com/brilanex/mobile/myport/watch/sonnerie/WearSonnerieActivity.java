/*
 * Shows a three-page horizontal pager on the watch (site page, image page, lock page) and keeps
 * the screen on while it is open. The site name and event id come from the launching intent. On
 * every resume the activity registers LockReceiver for "lock-action" broadcasts and asks
 * SonnerieManager to load data for the event. Those broadcasts drive the pages: a lock id stores
 * the site and lock ids and sends an unlock command at once, a state updates the lock page, and an
 * image fills the second page and scrolls to it. Later lock and unlock commands reuse the last
 * stored ids.
 */
package com.brilanex.mobile.myport.watch.sonnerie;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.WindowManager;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.basic.BaseActivity2;

import core.SonnerieManager;
import pages.ImagePage;
import pages.LockPage;
import pages.SitePage;

import java.util.ArrayList;
import java.util.List;

public class WearSonnerieActivity extends BaseActivity2 {

	private static final String TAG = WearSonnerieActivity.class.getSimpleName();
	private GridViewPager pager;
	private String eventUid;
	/**
	 * Set only by showLock, so commands sent before any lock broadcast pass null ids.
	 */
	private String lockTid;
	/**
	 * Decimal text of the broadcast's int site id, e.g. 42 becomes "42". A broadcast without
	 * "siteid" gives "-1".
	 */
	private String siteId;
	private SitePage firstFragment;
	private ImagePage secondFragment;
	private LockPage thirdFragment;
	private Context context;

	private LockReceiver lockReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;
		setContentView(R.layout.sonnerie_activity);
		// Must run before the extras are read, because it creates firstFragment, which receives
		// the site name.
		initPager();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String name = b.getString("sitename");
			firstFragment.setSiteName(name);
			eventUid = b.getString("eventuid");
		}
		// Created once here but registered in onResume and unregistered in onPause, so lock
		// broadcasts only arrive while the activity is in the foreground.
		lockReceiver = new LockReceiver();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(lockReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshState();

		if (BaseActivity2.isPending(this)) BaseActivity2.handlePending(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("lock-action");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(lockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(lockReceiver, filter);
		}

		// Only load sonnerie data if an event id is set.
		if (eventUid != null) {
			Log.d(TAG, "load sonnerie data [eventUID:" + eventUid + "]");
			SonnerieManager.getInstance(context).loadSonnerieData(eventUid);
		}
	}

	public class LockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Extras are checked in priority order. An intent carrying both "state" and "locktid"
			// only updates the lock state.
			if (action.equals("lock-action")) {
				if (intent.hasExtra("state")) {
					setLockState(intent.getIntExtra("state", -1));
				} else if (intent.hasExtra("locktid")) {
					showLock(intent.getIntExtra("siteid", -1), intent.getStringExtra("locktid"), intent.getStringExtra("lockname"));
				} else if (intent.hasExtra("image")) {
					setBackgroundImage((Bitmap) intent.getParcelableExtra("image"));
				}
			}
		}
	}

	/**
	 * Stores the ids for later lock commands and immediately sends an unlock for the same lock, so
	 * showing a lock and unlocking it happen together.
	 */
	private void showLock(int siteid, String locktid, String name) {
		lockTid = locktid;
		siteId = String.valueOf(siteid);
		thirdFragment.setLockName(name);

		sendUnlockCommand();
	}

	private void setLockState(int state) {
		thirdFragment.setLockState(state);
	}

	private void setBackgroundImage(Bitmap bmp) {
		if (bmp != null) {
			Log.d(TAG, "Setting background image on second page..");
			secondFragment.setImage(bmp);
			Handler handler = new Handler();
			// Scrolls to column 1, the image page, 500 ms after the bitmap is set rather than at
			// once.
			handler.postDelayed(new Runnable() {
				public void run() {
					scrollToPage(1);
				}
			}, 500);
		}
	}

	private void scrollToPage(int page) {
		// The row is always 0 because the adapter has a single row; the argument selects the
		// column.
		pager.setCurrentItem(0, page, true);
		onInteraction();
	}

	private void initPager() {
		pager = (GridViewPager) findViewById(R.id.pager);
		// With three columns, an offscreen count of two keeps the fragments next to the current
		// page alive, so the receiver can update a page that is not on screen.
		pager.setOffscreenPageCount(2);
		final DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
		dotsPageIndicator.setDotSpacing((int) getResources().getDimension(R.dimen.dots_spacing));
		dotsPageIndicator.setPager(pager);

		firstFragment = new SitePage();
		secondFragment = new ImagePage();
		thirdFragment = new LockPage();

		List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(firstFragment);
		pages.add(secondFragment);
		pages.add(thirdFragment);

		// pass to pager adapter
		SonneriePagerAdapter sonneriePagerAdapter = new SonneriePagerAdapter(getFragmentManager(), pages);
		pager.setAdapter(sonneriePagerAdapter);
	}

	public void sendLockCommand() {
		SonnerieManager.getInstance(this).sendLockCommand(siteId, lockTid);
		onInteraction();
	}

	public void sendUnlockCommand() {
		SonnerieManager.getInstance(this).sendUnlockCommand(siteId, lockTid);
	}

	/**
	 * Serves the given fragment list as one row, with the column index picking the list entry. A
	 * null list reports zero columns.
	 */
	private static class SonneriePagerAdapter extends FragmentGridPagerAdapter {

		private final List<Fragment> fragments;

		public SonneriePagerAdapter(FragmentManager fm, List<Fragment> frags) {
			super(fm);
			fragments = frags;
		}

		@Override
		public Fragment getFragment(int row, int column) {
			return fragments.get(column);
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public int getColumnCount(int row) {
			return fragments == null ? 0 : fragments.size();
		}
	}
}
