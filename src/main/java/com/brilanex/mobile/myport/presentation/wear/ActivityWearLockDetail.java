/*
 * Edits one watch lock slot: its building, a lock in that building, and a short display name. It
 * starts from extras sent by the slot list and lets the user pick a building or lock through
 * ActivityChooseBuilding and ActivityChooseLock. The current choice is shown in a three-row
 * settings list. The fields site, lockTid, lockName and shortName are the shared state: chooser
 * results and the short-name field write them, the adapter reads them when binding, and the done
 * menu item sends them back as the result. The back arrow finishes without setting a result.
 */
package com.brilanex.mobile.myport.presentation.wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import androidx.core.content.ContextCompat;
import ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityWearLockDetail extends AppCompatActivity
{
	private final static String TAG = ActivityWearLockDetail.class.getSimpleName();

	private Context context;
	/**
	 * Null means no building is chosen; it is sent back as site id -1.
	 */
	private SiteEntity site;
	/**
	 * The slot index received from the caller, returned unchanged so the caller writes to the same
	 * config entry.
	 */
	private int    guiPos;
	private String lockTid;
	private String lockName;
	private String shortName;

	private SettingsAdapter adapter;
	private DataHandler dataHandler;


	/**
	 * Looks up locks by site id, as the caller passes it, and takes the first one after sorting.
	 * An empty list throws, so onActivityResult checks for locks before calling it.
	 */
	private LockEntity loadLockEntity (int lockId)
	{
		ArrayList<LockEntity> locks = dataHandler.getObjectsForKey (DataHandler.DATA_TYPE_LOCKS, lockId);
		LockEntity.sort (locks);
		return locks.get (0);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		finish();
		return true;
	}

	/**
	 * Packs the current fields into a RESULT_OK intent with the same extra keys the slot list
	 * reads; site-id goes back as an int.
	 */
	MenuItem.OnMenuItemClickListener doneListener = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick (MenuItem item)
		{
			Intent data = new Intent();
			data.putExtra ("gui-pos-title",     guiPos);
			data.putExtra ("site-id",      site==null ? -1:site.getSiteId());
			data.putExtra ("lock-tid",     lockTid);
			data.putExtra ("lock-name",    lockName);
			data.putExtra ("lock-shortname", shortName);

			setResult (Activity.RESULT_OK, data);
			finish();
			return false;
		}
	};

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			try
			{
				// Both choosers are started with request code 0, so the extras tell them apart: a
				// site-id extra means a building was picked, and a lock-tid extra means a lock was
				// picked.
				if (data.hasExtra ("site-id"))
				{
					int siteId = data.getIntExtra ("site-id", -1);
					// A new building resets the lock fields. When the site has locks, it
					// preselects the first one after sorting, with shortName set to that lock's
					// first eight characters: "Garage Door" gives "Garage D", and "Gate" stays
					// "Gate".
					if (siteId >= 0)
					{
						site = dataHandler.findSiteWithId (siteId);
						lockTid = "";
						lockName = "";
						shortName = "";
						if (! dataHandler.getObjectsForKey (DataHandler.DATA_TYPE_LOCKS, site.getSiteId()).isEmpty())
						{
							LockEntity lock = loadLockEntity (site.getSiteId());
							lockTid = lock.getTid() + "";
							lockName = lock.getName();
							shortName = lockName.substring (0, Math.min (lockName.length(), 8));
						}
					}
					else if (siteId == -1)
					{
						site = null;
						lockTid = "";
						lockName = "";
						shortName = "";
					}
					adapter.notifyDataSetChanged();
				}
				else if (data.hasExtra ("lock-tid"))
				{
					lockTid = data.getStringExtra ("lock-tid");
					String newLockName = data.getStringExtra ("lock-name");

					// lockTid is updated in any case. The short name is recomputed and the list
					// rebound only when the name differs, so a hand-edited short name survives
					// picking the same lock again.
					if (! newLockName.equals (lockName))
					{
						lockName = newLockName;
						shortName = lockName.substring (0, Math.min (lockName.length(), 8));
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch (Exception e)
			{
				Log.w (TAG, e);
			}
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_wear_detail);

		AnalyticsTracker.trackFeature (Feature.NAVIGATION_PART_3, TAG);

		context = this;
		dataHandler = DataHandler.getInstance();

		Drawable backDrawable = ContextCompat.getDrawable (this, R.drawable.ic_arrow_back_black_24dp);
		backDrawable.setColorFilter (ContextCompat.getColor (this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
		Toolbar toolbar = findViewById (R.id.toolbar);
		this.setSupportActionBar (toolbar);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setHomeAsUpIndicator (backDrawable);
		actionBar.setDisplayHomeAsUpEnabled (true);
		toolbar.setTitleTextColor (ContextCompat.getColor (this, R.color.textPrimary));

		// Fix to remove scrolling from AppBar
		AppBarLayout.LayoutParams toolbarLayout = ((AppBarLayout.LayoutParams)toolbar.getLayoutParams());
		toolbarLayout.setScrollFlags (AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
		toolbar.setLayoutParams (toolbarLayout);

		findViewById (R.id.appbar).bringToFront();

		RecyclerView settingsList = findViewById(R.id.wear_settings_list);
		settingsList.setHasFixedSize(true);
		settingsList.setItemAnimator(new DefaultItemAnimator());
		settingsList.setLayoutManager (new LinearLayoutManagerWrapper(this));
		settingsList.setBackgroundColor (ContextCompat.getColor (this, R.color.backgroundPrimary));

		ArrayList<String> watchitems = new ArrayList<>();
		watchitems.add ("building");
		watchitems.add ("lock");
		watchitems.add ("shortname");

		adapter = new SettingsAdapter(watchitems);
		settingsList.setAdapter (adapter);

		try
		{
			Bundle extras = getIntent().getExtras();
			// The slot list sends site-id as a string, "none" for an unset slot. Any failure here,
			// such as missing extras or a non-numeric id, is logged, and fields not yet assigned
			// keep their Java defaults.
			String siteIdStr = extras.getString ("site-id", "-1");
			guiPos    = extras.getInt ("gui-pos-title", -1);
			site      = siteIdStr.equals ("none") ? null : dataHandler.findSiteWithId (Integer.valueOf (siteIdStr));
			lockTid   = extras.getString ("lock-tid",   "-");
			lockName  = extras.getString ("lock-name",  "-");
			shortName = extras.getString ("lock-shortname", "-");
		}
		catch (Exception e)
		{
			Log.w (TAG, e);
		}
		// Set after the try, so the title appears even when reading the extras fails, e.g. "Lock
		// 2".
		actionBar.setTitle ("Lock " + guiPos);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		getMenuInflater().inflate (R.menu.wear_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		MenuItem doneItem = menu.findItem (R.id.action_done);
		doneItem.setVisible (true);
		// The done listener is attached whenever the menu is prepared; returning true keeps the
		// menu shown.
		doneItem.setOnMenuItemClickListener (doneListener);
		return true;
	}

	private class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>
	{
		/**
		 * Passes the current site id, -1 when none, to the building chooser.
		 */
		View.OnClickListener buildingClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick (final View v)
			{
				Intent intent = new Intent (context, ActivityChooseBuilding.class);
				intent.putExtra ("site-id", site==null ? -1:site.getSiteId());
				startActivityForResult (intent, 0);
			}
		};

		/**
		 * A disabled view fires no click listener, and this row is enabled only for a site with
		 * locations, so site is set here.
		 */
		View.OnClickListener lockClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				Intent intent = new Intent (context, ActivityChooseLock.class);
				intent.putExtra ("site-id", site.getSiteId());
				intent.putExtra ("lock-tid", lockTid);
				startActivityForResult (intent, 0);
			}
		};

		View.OnClickListener shortNameClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// A tap switches the field from TYPE_NULL to text input, shows the cursor on a
				// white background and opens the keyboard. editorActionListener reverses this on
				// Done.
				if (v instanceof EditText)
				{
					EditText editText = (EditText) v;
					editText.setInputType (InputType.TYPE_CLASS_TEXT);
					editText.setCursorVisible (true);
					editText.setBackgroundColor (Color.WHITE);
					InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService (Context.INPUT_METHOD_SERVICE);
					if (imm != null)
					{
						imm.showSoftInput (editText, 0);
					}
				}
			}
		};

		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction (TextView exampleView, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Back to TYPE_NULL, so the field takes no input until it is tapped again.
					// Returning true consumes the Done action.
					exampleView.setInputType (InputType.TYPE_NULL);
					exampleView.setCursorVisible (false);
					InputMethodManager imm = (InputMethodManager) exampleView.getContext().getSystemService (Context.INPUT_METHOD_SERVICE);
					if (imm != null)
					{
						imm.hideSoftInputFromWindow (exampleView.getWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		};

		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange (View v, boolean hasFocus)
			{
				// This listener is set only on the EditText rows, so the cast holds.
				if (! hasFocus)
				{
					EditText  editText = (EditText) v;
					editText.setCursorVisible (false);
				}
			}
		};

		TextWatcher shortNameWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)
			{
				// Every change is copied into shortName, which is what doneListener returns.
				shortName = s.toString();
			}

			@Override
			public void afterTextChanged (Editable s) {}
		};

		private final List<String> items;

		public class SettingsViewHolder extends RecyclerView.ViewHolder
		{
			final private TextView titleView;
			final private TextView detailView;
			final private EditText editView;

			public SettingsViewHolder (View itemView)
			{
				super (itemView);
				itemView.setClickable (true);

				Typeface typeface = UiUtils.getTypeface (context);
				titleView = itemView.findViewById (R.id.settings_item_title);
				titleView.setTypeface (typeface);
				detailView = itemView.findViewById (R.id.settings_item_detail);
				detailView.setTypeface (typeface);
				editView = itemView.findViewById (R.id.settings_item_editable);
				editView.setTypeface (typeface);
			}
		}

		public SettingsAdapter (ArrayList<String> lockNames)
		{
			this.items = lockNames;
		}

		/**
		 * Rows are chosen by item name, not by position; an unknown name leaves the holder as it
		 * was.
		 */
		private void bindSetting (SettingsViewHolder viewHolder, String item)
		{
			if (item.equals ("building"))
			{
				// The building row is clickable only when there is more than one site to choose
				// from.
				boolean hasBuildings = dataHandler.getSiteList().size() > 1;
				viewHolder.titleView.setText (R.string.wear_item_building_title);
				viewHolder.editView.setVisibility (View.INVISIBLE);
				viewHolder.detailView.setVisibility (View.VISIBLE);
				viewHolder.detailView.setText (site==null ? "none":site.getName());
				viewHolder.itemView.setEnabled (hasBuildings);
				viewHolder.itemView.setOnClickListener (buildingClickListener);
			}
			else if (item.equals ("lock"))
			{
				try
				{
					// The row needs a site whose location list is not empty. A failure while
					// checking is logged and leaves this row unbound.
					boolean hasLocks = (site != null) && ! dataHandler.getLocations (site.getSiteId()).isEmpty();
					viewHolder.titleView.setText (R.string.wear_item_lock_title);
					viewHolder.editView.setVisibility (View.INVISIBLE);
					viewHolder.detailView.setVisibility (View.VISIBLE);
					viewHolder.detailView.setText (lockName);
					viewHolder.itemView.setEnabled (hasLocks);
					viewHolder.itemView.setOnClickListener (lockClickListener);
				}
				catch (Exception e)
				{
					Log.w (TAG, e);
				}
			}
			else if (item.equals ("shortname"))
			{
				viewHolder.titleView.setText (R.string.wear_item_myshortname_title);
				viewHolder.editView.setVisibility (View.VISIBLE);
				viewHolder.detailView.setVisibility (View.INVISIBLE);
				viewHolder.editView.setText (shortName);
				viewHolder.editView.setShowSoftInputOnFocus (true);
				viewHolder.editView.setCursorVisible (false);
				viewHolder.editView.setOnClickListener (shortNameClickListener);
				viewHolder.editView.setOnEditorActionListener (editorActionListener);
				viewHolder.editView.setOnFocusChangeListener (focusChangeListener);
				viewHolder.editView.addTextChangedListener (shortNameWatcher);
				// TYPE_NULL keeps the keyboard closed until shortNameClickListener switches the
				// input type.
				viewHolder.editView.setInputType (InputType.TYPE_NULL);
				// Without a site the short name cannot be edited, and taps do nothing, since the
				// click listener is cleared just below.
				viewHolder.itemView.setEnabled (site != null);
				viewHolder.editView.setEnabled (site != null);
				viewHolder.editView.setOnClickListener (site!=null ? shortNameClickListener:null);
			}
		}

		@Override
		public void onBindViewHolder (SettingsViewHolder holder, final int position)
		{
			String item = items.get (position);
			bindSetting (holder, item);
		}

		@Override
		public SettingsViewHolder onCreateViewHolder (ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from (viewGroup.getContext()).inflate(R.layout.wear_settings_item, viewGroup, false);
			return new SettingsViewHolder (view);
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}
	}
}
