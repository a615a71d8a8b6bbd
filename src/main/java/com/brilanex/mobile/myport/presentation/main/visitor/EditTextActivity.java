package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import ui.UiUtils;

/**
 * Edits one text of a visitor ticket (the message or the validation text) and returns it under
 * TEXT_KEY when saved.
 */
public class EditTextActivity extends BaseActivity {

    private static final String TAG = EditTextActivity.class.getSimpleName();

    public static final String TEXT_KEY = "text";
    public static final String TITLE_KEY = "title";
    public static final String MODE_KEY = "mode";
    public static final int MODE_USER_TEXT = 0;
    public static final int MODE_VALIDATION_TEXT = 1;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, TAG);

        Bundle extras = getIntent().getExtras();
        String title = null;
        String text = null;
        int mode = MODE_USER_TEXT;
        if (extras != null) {
            title = extras.getString(TITLE_KEY);
            text = extras.getString(TEXT_KEY);
            mode = extras.getInt(MODE_KEY, MODE_USER_TEXT);
        }

        setupToolbar(title);

        editText = findViewById(R.id.edit_text);
        editText.setTypeface(UiUtils.getTypeface(this));
        // An empty message falls back to the default invitation text in TicketActivity, so the
        // hints name what an empty field stands for.
        editText.setHint(mode == MODE_VALIDATION_TEXT ? R.string.validation_text_label : R.string.ticket_message);
        if (text != null) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(title);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_action_arrow_back_24dp);
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
                ab.setHomeAsUpIndicator(drawable);
            }
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent intent = new Intent();
            intent.putExtra(TEXT_KEY, editText.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
