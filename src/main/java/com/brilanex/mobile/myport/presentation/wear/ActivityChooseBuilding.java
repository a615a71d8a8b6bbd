/*
 * Lists the visible sites, sorted by SiteEntity.sort, below a leading "none" row, and returns the
 * site id of the tapped row. The caller's current id, kept in selectedSiteId, decides which row
 * shows a check mark; -1 matches the "none" row, so a missing extra checks that row. Each row's
 * click handler captures the id of that row and hands it to returnSite, which sets the result and
 * closes.
 */
package com.brilanex.mobile.myport.presentation.wear;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;

import java.util.ArrayList;

/**
 * Picks the building (site) of a watch slot. Takes the current "site-id" and returns RESULT_OK
 * with the chosen "site-id"; the first row, "none", returns -1 and clears the slot.
 */
public class ActivityChooseBuilding extends AppCompatActivity
{
	/**
	 * Holds -1 when the intent has no "site-id", and the adapter then checks the "none" row.
	 */
	private int selectedSiteId;
	/**
	 * Filled once in onCreate before the adapter is attached; adapter positions are shifted by one
	 * into this list.
	 */
	private final ArrayList<SiteEntity> sites = new ArrayList<>();

	@Override
	public boolean onSupportNavigateUp()
	{
		// Up closes without setResult, so the caller gets RESULT_CANCELED and the slot keeps its
		// site.
		finish();
		return true;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_wear);

		selectedSiteId = getIntent().getIntExtra ("site-id", -1);
		// The sites are copied into this list once, so changes in DataHandler while the screen is
		// open do not appear.
		sites.addAll (SiteEntity.sort (DataHandler.getInstance().visibleSites()));

		Toolbar toolbar = findViewById (R.id.toolbar);
		setSupportActionBar (toolbar);
		ActionBar actionBar = getSupportActionBar();
		Drawable backDrawable = ContextCompat.getDrawable (this, R.drawable.ic_arrow_back_black_24dp);
		// The back arrow is tinted with textPrimary to match the title colour set below.
		backDrawable.setColorFilter (ContextCompat.getColor (this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator (backDrawable);
		actionBar.setDisplayHomeAsUpEnabled (true);
		actionBar.setTitle (R.string.wear_item_building_title);
		toolbar.setTitleTextColor (ContextCompat.getColor (this, R.color.textPrimary));

		RecyclerView list = findViewById (R.id.wear_list);
		list.setLayoutManager (new LinearLayoutManagerWrapper (this));
		list.setAdapter (new BuildingAdapter());
	}

	private void returnSite (int siteId)
	{
		Intent data = new Intent();
		data.putExtra ("site-id", siteId);
		// RESULT_OK is set even for -1, so the caller can tell "none was chosen" apart from a
		// cancel.
		setResult (Activity.RESULT_OK, data);
		finish();
	}

	private class BuildingAdapter extends RecyclerView.Adapter<BuildingAdapter.BuildingViewHolder>
	{
		class BuildingViewHolder extends RecyclerView.ViewHolder
		{
			final ImageView iconView;
			final TextView nameView;

			BuildingViewHolder (View itemView)
			{
				super (itemView);
				iconView = itemView.findViewById (R.id.item_image);
				nameView = itemView.findViewById (R.id.text_line1);
			}
		}

		@Override
		public BuildingViewHolder onCreateViewHolder (ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from (viewGroup.getContext()).inflate (R.layout.wear_list_item, viewGroup, false);
			return new BuildingViewHolder (view);
		}

		@Override
		public void onBindViewHolder (BuildingViewHolder holder, int position)
		{
			// Row 0 is "none", the sites follow it.
			final int siteId = position == 0 ? -1 : sites.get (position - 1).getSiteId();
			// Example: with three sites, position 0 shows "none" with id -1 and position 3 shows
			// sites.get(2).
			holder.nameView.setText (position == 0 ? "none" : sites.get (position - 1).getName());
			// An id compare only, so at most one row is checked when site ids are distinct.
			if (siteId == selectedSiteId)
			{
				holder.iconView.setImageResource (R.drawable.ic_check);
			}
			else
			{
				holder.iconView.setImageDrawable (null);
			}
			// siteId is final and set on each bind, so every row's click returns the id it shows
			// at that moment.
			holder.itemView.setOnClickListener (v -> returnSite (siteId));
		}

		@Override
		public int getItemCount()
		{
			// One extra row for "none": with an empty site list, that single row still appears.
			return sites.size() + 1;
		}
	}
}
