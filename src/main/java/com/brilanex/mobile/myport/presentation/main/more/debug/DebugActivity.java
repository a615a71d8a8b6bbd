/*
 * Lists debug entries in a RecyclerView and, when one is tapped, opens the screen or web page that
 * matches it. onCreate sets up the layout, the toolbar back icon and the list, and records a
 * navigation analytics event. onResume rebuilds the three entries and attaches a fresh adapter
 * every time. Each entry is a map with the keys "title", "img" and "action". The adapter binds the
 * title and icon from that map and stores the row position in the view tag. The shared click
 * listener reads the tag back to find the entry and picks an intent by its action string.
 */
package com.brilanex.mobile.myport.presentation.main.more.debug;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;
import com.brilanex.mobile.myport.presentation.main.technician.TechnicianActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DebugActivity extends BaseActivity {

    private static final String TAG = DebugActivity.class.getSimpleName();

    private RecyclerView aboutList;

    /**
     * Holds the activity itself, set in onCreate, so the inner classes can load drawables and
     * build intents with it.
     */
    private Context context;
    /**
     * Replaced on each resume; the adapter reads this field directly, so it must be filled before
     * an adapter is attached.
     */
    private ArrayList<Map> items;

    /**
     * Back button clicked event
     *
     * @param v View
     */
    private void onBackClicked(View v) {

        finish();
    }

    /**
     * Prepare items and set the adapter
     */
    private void loadItems() {

        // A new list and a new adapter are built on every resume, so the rows are recreated each
        // time the screen returns.
        items = new ArrayList<>();

        Map map = new HashMap();
        map.put("title", getString(R.string.beacon_debug_view));
        // Stored as an Integer resource id; onBindViewHolder unboxes it with an (int) cast, so
        // every entry needs a non-null int under "img".
        map.put("img", 2131230856);
        map.put("action", "beaconDebug");
        items.add(map);

        map = new HashMap();
        map.put("title", getString(R.string.ccc_test));
        map.put("img", 2131230863);
        map.put("action", "cccTest");
        items.add(map);

        map = new HashMap();
        map.put("title", getString(R.string.debug_qr_test));
        map.put("img", R.drawable.ic_qr_code);
        map.put("action", "qrTest");
        items.add(map);

        ItemAdapter adapter = new ItemAdapter();
        aboutList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);

        context = this;

        CustomToolbar ct = findViewById(R.id.ctDebug);
        ct.setOnStartIconClickListener(this::onBackClicked);

        aboutList = findViewById(R.id.about_list);
        // Tells the list that its own size does not change with the adapter's contents.
        aboutList.setHasFixedSize(true);
        aboutList.setItemAnimator(new DefaultItemAnimator());
        aboutList.setLayoutManager(new LinearLayoutManagerWrapper(this));
        aboutList.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundPrimary));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadItems();
    }

    private class ItemAdapter extends RecyclerView.Adapter<DebugActivity.ItemAdapter.ItemViewHolder> {

        public ItemAdapter() {
        }

        @NonNull
        @Override
        public DebugActivity.ItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
            return new DebugActivity.ItemAdapter.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final DebugActivity.ItemAdapter.ItemViewHolder itemViewHolder, final int position) {

            Map item = items.get(position);
            itemViewHolder.title.setText((String) item.get("title"));
            itemViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, (int) item.get("img")));
            // The tag is set at bind time, so after a row is recycled it still points at the entry
            // it currently shows.
            itemViewHolder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public AppCompatImageView icon;
            public AppCompatTextView title;

            public ItemViewHolder(View view) {
                super(view);

                view.setClickable(true);
                // itemClickListener is a field of the adapter, initialized when the adapter is
                // built, so it is non-null before any holder exists.
                view.setOnClickListener(itemClickListener);

                icon = view.findViewById(R.id.ivSettingsStartIcon);
                title = view.findViewById(R.id.tvpSettingsItemName);
            }
        }

        // Define listener member variable
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is the Integer position stored in onBindViewHolder; for example, tapping
                // the third row gives 2, which selects the "qrTest" entry.
                Map item = items.get((int) v.getTag());
                Intent intent = null;

                // The constant is on the left of equals, so an entry with no action falls through
                // to the final else instead of throwing.
                if ("beaconDebug".equals(item.get("action"))) {

                    intent = new Intent(context, TechnicianActivity.class);
                } else if ("cccTest".equals(item.get("action"))) {

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://www.company.example/colorcode-test/"));
                } else if ("qrTest".equals(item.get("action"))) {

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://test.company.example/qrcode-test/"));
                } else {

                    // An unknown action starts nothing, so startActivity is never called with a
                    // null intent.
                    return;
                }

                // For the two web entries, the system resolves ACTION_VIEW to an app that can
                // handle the URI.
                startActivity(intent);
            }
        };
    }
}
