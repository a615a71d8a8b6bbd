/*
 * Loads the locks of the site named by the "site-id" extra from DataHandler, sorts them with
 * LockEntity.sort, and lists them with a check mark on the lock whose tid, as text, equals the
 * "lock-tid" extra. Lock ids travel as strings both ways: the tid is turned into text with + ""
 * both to compare it and to return it. A tap returns that lock's tid and name and closes; Up
 * closes without a result.
 */
package com.brilanex.mobile.myport.presentation.wear;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;

import java.util.ArrayList;

/**
 * Picks the door of a watch slot among the locks of the site "site-id". Takes the current
 * "lock-tid" and returns RESULT_OK with the chosen "lock-tid" and "lock-name".
 */
public class ActivityChooseLock extends AppCompatActivity
{
	private final static String TAG = ActivityChooseLock.class.getSimpleName();

	/**
	 * Null when the extra is absent; equals is called on the tid string, so a null here checks no
	 * row and throws nothing.
	 */
	private String selectedLockTid;
	/**
	 * Starts empty and stays empty when loading fails, so the list then shows no rows.
	 */
	private ArrayList<LockEntity> locks = new ArrayList<>();

	@Override
	public boolean onSupportNavigateUp()
	{
		finish();
		return true;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_wear);

		// -1 when the extra is absent, and it is still passed to DataHandler as the key.
		int siteId = getIntent().getIntExtra ("site-id", -1);
		selectedLockTid = getIntent().getStringExtra ("lock-tid");
		try
		{
			// getObjectsForKey's result is cast to ArrayList<LockEntity> before sorting; any
			// exception thrown while loading, casting or sorting is caught below.
			locks = LockEntity.sort ((ArrayList<LockEntity>) DataHandler.getInstance().getObjectsForKey (DataHandler.DATA_TYPE_LOCKS, siteId));
		}
		catch (Exception e)
		{
			// Logged as a warning only; the screen still opens with whatever locks holds.
			Log.w (TAG, e);
		}

		Toolbar toolbar = findViewById (R.id.toolbar);
		setSupportActionBar (toolbar);
		ActionBar actionBar = getSupportActionBar();
		Drawable backDrawable = ContextCompat.getDrawable (this, R.drawable.ic_arrow_back_black_24dp);
		backDrawable.setColorFilter (ContextCompat.getColor (this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator (backDrawable);
		actionBar.setDisplayHomeAsUpEnabled (true);
		actionBar.setTitle (R.string.wear_item_lock_title);
		toolbar.setTitleTextColor (ContextCompat.getColor (this, R.color.textPrimary));

		RecyclerView list = findViewById (R.id.wear_list);
		list.setLayoutManager (new LinearLayoutManagerWrapper (this));
		list.setAdapter (new LockAdapter());
	}

	private void returnLock (LockEntity lock)
	{
		Intent data = new Intent();
		// + "" turns the tid into a string, the same form that onBindViewHolder compares against
		// selectedLockTid.
		data.putExtra ("lock-tid", lock.getTid() + "");
		data.putExtra ("lock-name", lock.getName());
		// The name goes back with the tid, so the caller can show the door without looking it up
		// again.
		setResult (Activity.RESULT_OK, data);
		finish();
	}

	private class LockAdapter extends RecyclerView.Adapter<LockAdapter.LockViewHolder>
	{
		class LockViewHolder extends RecyclerView.ViewHolder
		{
			final ImageView iconView;
			final TextView nameView;

			LockViewHolder (View itemView)
			{
				super (itemView);
				iconView = itemView.findViewById (R.id.item_image);
				nameView = itemView.findViewById (R.id.text_line1);
			}
		}

		@Override
		public LockViewHolder onCreateViewHolder (ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from (viewGroup.getContext()).inflate (R.layout.wear_list_item, viewGroup, false);
			return new LockViewHolder (view);
		}

		@Override
		public void onBindViewHolder (LockViewHolder holder, int position)
		{
			// Positions map one to one onto locks; unlike the building list, there is no leading
			// "none" row.
			final LockEntity lock = locks.get (position);
			holder.nameView.setText (lock.getName());
			// Example: a lock with tid 42 is checked when the caller passed "42" as "lock-tid".
			if ((lock.getTid() + "").equals (selectedLockTid))
			{
				holder.iconView.setImageResource (R.drawable.ic_check);
			}
			else
			{
				holder.iconView.setImageDrawable (null);
			}
			// lock is final per bind, so each row's click returns the lock that row shows.
			holder.itemView.setOnClickListener (v -> returnLock (lock));
		}

		@Override
		public int getItemCount()
		{
			// The count has no extra row, so an empty or failed load gives an empty list.
			return locks.size();
		}
	}
}
