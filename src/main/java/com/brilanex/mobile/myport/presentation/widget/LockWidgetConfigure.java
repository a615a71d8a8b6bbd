/*
 * Configuration activity for a lock widget: the user picks a site, then one of its locks, and may
 * edit the display name. Sites come from DataHandler, are kept only if they have at least one
 * lock, and are sorted. Picking a site reloads that site's locks sorted by name, and picking a
 * lock copies its name into the text field. Confirm stores "siteId|lockTid|name" under
 * "lockwidget_<id>" in the "myPort" preferences, broadcasts an update to LockWidget, and returns
 * RESULT_OK; every other exit leaves the preset RESULT_CANCELED. The static loadConfig and
 * clearConfig are the readers and removers used by the widget and service, and the INDEX_ values
 * give field positions in the loaded array.
 */
package com.brilanex.mobile.myport.presentation.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LockWidgetConfigure extends BaseActivity implements AdapterView.OnItemSelectedListener
{
	private static final String TAG = LockWidgetConfigure.class.getSimpleName();
	private final DataHandler dataHandler = DataHandler.getInstance();

	/**
	 * Positions in the array from loadConfig, matching the order saveConfig writes.
	 */
	public static int INDEX_SITE = 0;
	public static int INDEX_LOCK = 1;
	public static int INDEX_NAME = 2;

	private Spinner buildingSpinner, lockSpinner;
	private EditText lockNameView;

	private ArrayList<SiteEntity> sites;
	private ArrayList<LockEntity> locks;

	/**
	 * Stays invalid when the launching intent lacks the extra, which makes onCreate finish the
	 * activity.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private ArrayList<String> getSiteNames(ArrayList<SiteEntity> sites)
	{
		ArrayList<String> sn = new ArrayList<String>();
		for (SiteEntity s : sites)
		{
			sn.add(s.getName());
		}
		return sn;
	}

	private ArrayList<String> getLockNames(ArrayList<LockEntity> locks)
	{
		ArrayList<String> ln = new ArrayList<String>();
		for (LockEntity l : locks)
		{
			ln.add(l.getName());
		}
		return ln;
	}

	/**
	 * A site whose lock lookup throws is logged and dropped, the same as a site with a null or
	 * empty lock list.
	 */
	private ArrayList<SiteEntity> filterSitesWithLocks(ArrayList<SiteEntity> allSites)
	{
		ArrayList<SiteEntity> siteWithLocks = new ArrayList<SiteEntity>();

		for (SiteEntity site : allSites)
		{
			try
			{
				ArrayList<LockEntity> sitelocks = (ArrayList<LockEntity>) dataHandler.getObjectsForKey(
					DataHandler.DATA_TYPE_LOCKS, site.getSiteId());
				if (sitelocks != null && sitelocks.size() > 0)
				{
					siteWithLocks.add(site);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return siteWithLocks;
	}

	public static void clearConfig(Context context, int wiId)
	{
		String prefName = "myPort";
		SharedPreferences prefs = context.getSharedPreferences(prefName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("lockwidget_" + wiId);
		editor.commit();
	}

	/**
	 * The split limit of 3 keeps any '|' typed into the name inside the last element, e.g.
	 * "12|345|Back|door" becomes ["12","345","Back|door"]. Returns null when nothing is stored,
	 * which callers treat as unconfigured.
	 */
	public static String[] loadConfig(Context context, int wiId)
	{
		String prefName = "myPort";
		SharedPreferences prefs = context.getSharedPreferences(prefName, MODE_PRIVATE);
		String config = prefs.getString("lockwidget_" + wiId, null);
		return config != null ? config.split("\\|", 3) : null;
	}

	private static void saveConfig(Context context, int wiId, int sitId, String lockTid, String lockName)
	{
		String prefName = "myPort";
		SharedPreferences prefs = context.getSharedPreferences(prefName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lockwidget_" + wiId, sitId + "|" + lockTid + "|" + lockName);
		editor.commit();
	}

	/**
	 * Reads the spinner positions as indexes into sites and locks, so those fields must hold the
	 * lists the adapters were built from. The OK button is disabled when no site exists, so an
	 * empty sites list is never indexed here.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			Context context = LockWidgetConfigure.this;

			int si = buildingSpinner.getSelectedItemPosition();
			int siteId = sites.get(si).getSiteId();
			int li = lockSpinner.getSelectedItemPosition();
			String lockId = "" + locks.get(li).getTid();
			String lockName = lockNameView.getText().toString();

			saveConfig(LockWidgetConfigure.this, widgetId, siteId, lockId, lockName);

			// An explicit update broadcast for this single id makes LockWidget.onUpdate redraw
			// with the new name.
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, LockWidget.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
			context.sendBroadcast(intent);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockwidget_configure);

		setTitle(R.string.widget_conf_title);

		try
		{
			// Any failure while loading or filtering leaves an empty site list, which triggers the
			// no-sites layout below.
			ArrayList<SiteEntity> sitesTmp = (ArrayList<SiteEntity>) dataHandler
				.getObjectsForKey(DataHandler.DATA_TYPE_SITES, -1);
			sites = filterSitesWithLocks(sitesTmp);
			SiteEntity.sort(sites);
		}
		catch (Exception e)
		{
			sites = new ArrayList<SiteEntity>();
		}

		buildingSpinner = (Spinner) findViewById(R.id.building_spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
			getSiteNames(sites));
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		buildingSpinner.setAdapter(dataAdapter);
		buildingSpinner.setOnItemSelectedListener(this);

		lockSpinner = (Spinner) findViewById(R.id.lock_spinner);
		lockSpinner.setOnItemSelectedListener(this);

		lockNameView = (EditText) findViewById(R.id.lock_name);

		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(confirmListener);

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(cancelListener);

		// The message depends on whether a non-empty cloud token is stored. The pickers and name
		// field are hidden, and OK is disabled.
		if (sites.size() == 0)
		{
			TextView info = (TextView) findViewById(R.id.widget_conf_instruction1);
			String token = AppPreferences.getInstance(this).getPtCloudToken();
			boolean loggedIn = token != null && token.length() != 0;
			info.setText(loggedIn ? R.string.widget_no_buildings : R.string.widget_not_logged_in);
			buildingSpinner.setVisibility(View.INVISIBLE);
			lockSpinner.setVisibility(View.INVISIBLE);
			findViewById(R.id.lock_name_info).setVisibility(View.INVISIBLE);
			findViewById(R.id.lock_name).setVisibility(View.INVISIBLE);
			findViewById(R.id.ok_button).setEnabled(false);
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// finish only schedules closing, so the cancelled result below is still set.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
		}

		// This is preset so that backing out or pressing cancel reports the widget as not
		// configured; only confirm replaces it with RESULT_OK.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_CANCELED, resultValue);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// One listener serves both spinners, told apart by view id.
		if (parent.getId() == R.id.building_spinner)
		{
			SiteEntity site = sites.get(position);

			try
			{
				// Sorting uses case-sensitive String.compareTo. If the lookup throws, locks keeps
				// its previous value and the adapter is rebuilt from it.
				locks = (ArrayList<LockEntity>) dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_LOCKS,
					site.getSiteId());
				Collections.sort(locks, new Comparator<LockEntity>() {
					@Override
					public int compare(LockEntity lock1, LockEntity lock2)
					{
						return lock1.getName().compareTo(lock2.getName());
					}
				});
			}
			catch (Exception e)
			{
                Log.w(TAG, e.getMessage());
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getLockNames(locks));
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lockSpinner.setAdapter(dataAdapter);

		}
		else if (parent.getId() == R.id.lock_spinner)
		{
			// The position indexes the same sorted list the adapter was built from. The cursor is
			// then placed at the end of the copied name.
			LockEntity lock = locks.get(position);
			lockNameView.setText(lock.getName());
			lockNameView.setSelection(lockNameView.getText().length());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
		// nothing to do
	}
}
