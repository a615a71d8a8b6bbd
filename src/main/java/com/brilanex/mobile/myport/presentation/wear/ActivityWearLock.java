/*
 * Shows four watch lock slots built from a JSON config kept in app preferences, and lets the user
 * edit one slot at a time. Tapping a row opens ActivityWearLockDetail with that slot's stored
 * values. Its result is written into the config array at the slot's index, entries without a
 * positive site id are dropped, and the config is stamped with a version, saved and announced to
 * WearNotificationService. The config field is shared by every row lookup and is read from
 * preferences only in onCreate. onResume rebuilds the adapter, so the rows pick up edits saved
 * when the detail screen returns.
 */
package com.brilanex.mobile.myport.presentation.wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import ui.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWearLock extends AppCompatActivity
{
	/**
	 * Used both as the log tag and as the analytics label passed in onCreate.
	 */
	private final static String TAG = ActivityWearLock.class.getSimpleName();

	/**
	 * The activity itself, kept so the inner adapter can build intents and toasts and load the
	 * typeface.
	 */
	private Context context;
	private DataHandler dataHandler;
	private RecyclerView lockList;
	/**
	 * Parsed "locks-config" preference: an object whose "locks-config" array holds one entry per
	 * slot index, with siteid, locktid, lockname and title. It is null until loaded or first
	 * looked up.
	 */
	private JSONObject config;

    /**
     * Returns the string at key in slot pos, or "none" when the slot index is past the array, the
     * slot is a padded null or the key is missing; all of these surface as a JSONException, which
     * is swallowed. With config null it first installs an empty array, so the lookup then yields
     * "none".
     */
    private String getLockConfigValue (int pos, String key)
    {
    	String value = "none";

    	try
		{
			if (config == null)
			{
				config = new JSONObject();
				config.put("locks-config", new JSONArray());
			}
			JSONArray array         = config.getJSONArray("locks-config");
			JSONObject defaultValue = array.getJSONObject (pos);
			value = defaultValue.getString (key);
		}
		catch (JSONException ignore) {}

		return value;
	}

	/**
	 * Keeps only entries whose "siteid" is above zero. Each kept entry stays at its index, so if
	 * entry 1 is dropped, entry 2 stays at index 2 and index 1 holds null. On any exception the
	 * argument is returned unchanged.
	 */
	private JSONObject filterConfiguredLocks (JSONObject orgConfig)
	{
		try
		{
			JSONArray  array        = new JSONArray();
			JSONObject newConfig    = new JSONObject();
			// The entries come from the field config; the only caller passes that same object as
			// orgConfig.
			JSONArray  lockaccesses = config.getJSONArray ("locks-config");

			for (int pos = 0; pos < lockaccesses.length(); pos++)
			{
				JSONObject lockaccess = lockaccesses.getJSONObject (pos);
				if (lockaccess.has ("siteid"))
				{
					// getInt also accepts the numeric string that onActivityResult stores, so "4"
					// gives 4. An entry saved with no building ("-1") fails the test and is
					// dropped.
					int siteid = lockaccess.getInt ("siteid");
					if (siteid > 0) array.put (pos, lockaccess);
				}
			}

			newConfig.put ("locks-config", array);

			return newConfig;
		}
		catch (Exception e)
		{
			Log.w (TAG, e);
		}

		return orgConfig;
	}

	private void sendSettingsToService()
	{
		// Only the action and a type extra are sent; the new config itself is not attached, it was
		// saved to preferences just before this call.
		Intent serviceIntent = new Intent (context, WearNotificationService.class);
		serviceIntent.setAction ("action-settings");
		serviceIntent.putExtra ("type", "locks");
		context.startService (serviceIntent);
	}

	/**
	 * The value is placed at pos. A pos past the current length pads the gap with nulls, so with
	 * an empty array pos 3 lands at index 3.
	 */
	private void putLockConfig (int pos, JSONObject value) throws JSONException
	{
		if (config == null) config = new JSONObject();
		if (! config.has ("locks-config")) config.put ("locks-config", new JSONArray());
		config.getJSONArray ("locks-config").put (pos, value);
	}

    private void populateLockList()
    {
        // The adapter uses only the size of this list; each row's position doubles as the index
        // into the config array.
        ArrayList<String> watchitems = new ArrayList<String>();
        watchitems.add ("lock-top");
        watchitems.add ("lock-left");
        watchitems.add ("lock-right");
        watchitems.add ("lock-bottom");

        LockAdapter wearAdapter = new LockAdapter (watchitems);
        lockList.setAdapter (wearAdapter);
    }

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		// The detail screen sets RESULT_OK only from its done action; its back arrow finishes
		// without a result, so nothing is saved then.
		if (resultCode == RESULT_OK)
		{
			try
			{
				// site-id comes back as an int, although the row click sends it out as a string;
				// -1 means no building was chosen.
				int    siteid        = data.getIntExtra ("site-id", -1);
				String lockTid       = data.getStringExtra ("lock-tid");
				String lockName      = data.getStringExtra ("lock-name");
				String lockShortName = data.getStringExtra ("lock-shortname");
				int    guiPos        = data.getIntExtra ("gui-pos-title", -1);

				// gui-pos-title is the row position that the row click sent out, so a missing
				// extra (-1) skips saving entirely.
				if (guiPos >= 0)
				{
					JSONObject newLockConfig = new JSONObject();
					// Stored as a string, which getLockConfigValue reads back with getString and
					// the row click forwards as-is.
					newLockConfig.put ("siteid",    String.valueOf (siteid));
					newLockConfig.put ("locktid",   lockTid);
					newLockConfig.put ("lockname",  lockName);
					newLockConfig.put ("title",     lockShortName);
					putLockConfig (guiPos, newLockConfig);

					// Slots cleared to site -1 are removed here, leaving a null hole at their
					// index so the other slots keep their positions.
					config = filterConfiguredLocks (config);
					// The version is the current time in milliseconds, written both inside the
					// saved JSON and under its own preference key.
					String version = String.valueOf (new Date().getTime());
					config.put ("version", version);
					AppPreferences.getInstance (this).setString ("locks-config", config.toString());
					AppPreferences.getInstance (this).setString ("lock-watch-config-version", version);

					// The visible list is refreshed later by onResume, which runs after this
					// callback when the activity comes back to the foreground.
					sendSettingsToService();
				}
			}
			catch (Exception e)
			{
				Log.w (TAG, e);
			}
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_wear);

		AnalyticsTracker.trackFeature (Feature.NAVIGATION_PART_3, TAG);

		context     = this;
		dataHandler = DataHandler.getInstance();

		Toolbar toolbar = findViewById (R.id.toolbar);
		this.setSupportActionBar (toolbar);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled (true);
		actionBar.setTitle (getString (R.string.wear_title));
		toolbar.setTitleTextColor (ContextCompat.getColor (this, R.color.textPrimary));

		// Fix to remove scrolling from AppBar
		AppBarLayout.LayoutParams toolbarLayout = ((AppBarLayout.LayoutParams)toolbar.getLayoutParams());
		toolbarLayout.setScrollFlags (AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
		toolbar.setLayoutParams (toolbarLayout);

		Drawable backDrawable = ContextCompat.getDrawable (this, R.drawable.ic_arrow_back_black_24dp);
		backDrawable.setColorFilter (ContextCompat.getColor (this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator (backDrawable);

		findViewById (R.id.appbar).bringToFront();
		// The toolbar arrow hands RESULT_OK with an empty intent to whatever started this screen.
		toolbar.setNavigationOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				Intent data = new Intent();
				setResult (Activity.RESULT_OK, data);
				finish();
			}
		});

		lockList = findViewById (R.id.wear_list);
		lockList.setHasFixedSize (true);
		lockList.setItemAnimator (new DefaultItemAnimator());
		lockList.setLayoutManager (new LinearLayoutManagerWrapper (this));
		lockList.setBackgroundColor (ContextCompat.getColor (context, R.color.backgroundPrimary));

		// get stored locks config
		try
		{
			// A missing preference gives "" and leaves config null. A parse failure shows the
			// exception message and also leaves config null, which getLockConfigValue later
			// replaces with an empty array.
			String configString = AppPreferences.getInstance (this).getStringOr ("locks-config", "");
			if (configString!=null && configString.length()>0) config = new JSONObject (configString);
		}
		catch (Exception e)
		{
			Toast.makeText (context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilt on each resume so values saved in onActivityResult appear after returning from
        // the detail screen.
        populateLockList();
    }

	private class LockAdapter extends RecyclerView.Adapter<LockAdapter.LockViewHolder>
	{
		private final ArrayList<String> lockNames;

		public LockAdapter (ArrayList<String> lockNames)
		{
			this.lockNames = lockNames;
		}

		public class LockViewHolder extends RecyclerView.ViewHolder
		{
			final private ImageView iconView;
			final private TextView line1View;
			final private TextView line2View;

			public LockViewHolder (View itemView)
			{
				super (itemView);
				itemView.setClickable (true);

				Typeface typeface = UiUtils.getTypeface (context);
				iconView = itemView.findViewById (R.id.item_image);
				line1View = itemView.findViewById (R.id.text_line1);
				line1View.setTypeface (typeface);
				line2View = itemView.findViewById (R.id.text_line2);
				line2View.setTypeface (typeface);
			}
		}

		/**
		 * For a slot with lockname "Gate" and siteid "4" this gives "Gate [" + the name of site 4
		 * + "]". An unset slot yields siteid "none", parseInt throws on it, and the whole result
		 * falls back to "none".
		 */
		private String describeLock (int pos)
		{
			try
			{
				String lockName = getLockConfigValue (pos, "lockname");
				String siteName = getLockConfigValue (pos, "siteid");
				siteName = siteNameOf (siteName);
				return lockName+" ["+siteName+"]";
			}
			catch (Exception ignored)
			{
				return "none";
			}
		}

		private String siteNameOf (String id)
		{
			// "-1" maps straight to "none" without a site lookup.
			if (id.equals ("-1")) return "none";
			SiteEntity site = dataHandler.findSiteWithId (Integer.parseInt (id));
			return site.getName();
		}

		private String lockLabel  (int pos)
		{
			try
			{
				String title = getLockConfigValue (pos, "title");
				// An unset slot still reads "none" here, so row 2 shows "Lock 2 | none".
				return "Lock " + pos + " | " + title;
			}
			catch (Exception e)
			{
				return "Lock " + pos;
			}
		}

		@Override
		public void onBindViewHolder (LockViewHolder lockViewHolder, final int pos)
		{
			lockViewHolder.iconView.setImageResource (R.drawable.door_state_unknown);
			lockViewHolder.line1View.setText (lockLabel (pos));
			lockViewHolder.line2View.setText (describeLock (pos));
			lockViewHolder.itemView.setClickable (true);
			lockViewHolder.itemView.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					try
					{
						Intent intent = new Intent (context, ActivityWearLockDetail.class);
						// These extras use the keys that onActivityResult reads back. site-id goes
						// out as the stored string, or "none" for an unset slot, which the detail
						// screen treats as no building.
						intent.putExtra ("gui-pos-title",     pos);
						intent.putExtra ("site-id",      getLockConfigValue (pos, "siteid"));
						intent.putExtra ("lock-tid",     getLockConfigValue (pos, "locktid"));
						intent.putExtra ("lock-name",    getLockConfigValue (pos, "lockname"));
						intent.putExtra ("lock-shortname", getLockConfigValue (pos, "title"));

						// onActivityResult does not check the request code; only the result code
						// matters.
						startActivityForResult (intent, 0);
					}
					catch (Exception e)
					{
						Toast.makeText (context, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		@Override
		public void onBindViewHolder (LockViewHolder lockViewHolder, final int pos, List<Object> payloads)
		{
			// For a partial rebind, the first payload is treated as a list whose item 1 replaces
			// only the second text line. A failed cast or index is logged, and a full bind is done
			// instead.
			if (payloads != null && payloads.size() > 0)
			{
				try
				{
					ArrayList<CharSequence> watchitems = (ArrayList<CharSequence>)payloads.get (0);
					lockViewHolder.line2View.setText (watchitems.get (1));
					return;
				}
				catch (Exception e)
				{
					Log.w (TAG, e);
				}
			}
			onBindViewHolder (lockViewHolder,pos);
		}

		@Override
		public LockViewHolder onCreateViewHolder (ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from (viewGroup.getContext()).inflate (R.layout.wear_list_item, viewGroup, false);
			return new LockViewHolder (view);
		}

		@Override
		public int getItemCount()
		{
			// Always four, the size of the list built in populateLockList.
			return lockNames.size();
		}
	}
}
