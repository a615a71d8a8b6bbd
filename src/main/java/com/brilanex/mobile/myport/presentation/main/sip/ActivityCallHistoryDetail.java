/*
 * Shows one call history entry taken from the launching Intent. onCreate inflates the layout
 * through a lazy binding, sets the toolbar title and back action, then fills the row with caller,
 * date, site, status icon and image. The entry arrives as a Serializable extra under
 * CALL_HISTORY_DETAIL_EXTRA_CALL. If that extra is absent or not a CallEntity, the row keeps the
 * layout's defaults. The call type picks both the date colour and the status icon.
 */
package com.brilanex.mobile.myport.presentation.main.sip;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.extensions.ViewUtils;
import app.model.CallEntity;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.io.Serializable;

import ui.UiUtils;

import ui.binding.CallHistoryDetailBinding;
import ui.binding.CallHistoryItemBinding;

public final class ActivityCallHistoryDetail extends BaseActivity {

    /**
     * The lazy holder is unsynchronized, so it should be read from a single thread; the layout is
     * inflated on the first getValue, which happens in onCreate.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ActivityCallHistoryDetail$BindingInflater(this));

    static {
        new Companion(null);
    }

    private CallHistoryDetailBinding getBinding() {
        return (CallHistoryDetailBinding) binding.getValue();
    }

    /**
     * Accepted calls get the green colour, and every other type falls through to the accent
     * colour.
     */
    private int getStatusColor(CallEntity.CallType callType) {
        int colorId;
        switch (callType) {
            case Accepted:
                colorId = R.color.mainGreen;
                break;

            default:
                colorId = R.color.accent;
                break;
        }
        return ContextCompat.getColor(this, colorId);
    }

    /**
     * Returns null when there are no extras, nothing under the key, or a value that is not a
     * CallEntity.
     */
    private CallEntity getCallEntity() {
        Bundle extras = getIntent().getExtras();
        Serializable serializable = extras == null ? null : extras
                .getSerializable("CALL_HISTORY_DETAIL_EXTRA_CALL");

        return serializable instanceof CallEntity ? ((CallEntity) serializable) : null;
    }

    /**
     * Three outcomes: Accepted gives the green tick, Missed gives the red missed icon, and any
     * other type gives the red declined icon.
     */
    private int getStatusIcon(CallEntity.CallType callType) {
        switch (callType) {
            case Accepted:
                return R.drawable.ic_tick_green;
            case Missed:
                return R.drawable.ic_missed_red;
            default:
                return R.drawable.ic_declined_red;
        }
    }

    private void setupToolbar() {
        CallHistoryDetailBinding binding = getBinding();
        binding.toolbar.setTitle(getString(R.string.call_history_details_call_details));
        binding.toolbar.setOnStartIconClickListener(view -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This first read of the binding inflates the layout, and setupToolbar and bindCallDetails
        // then reuse the same instance.
        setContentView(getBinding().getRoot());
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, ActivityCallHistoryDetail.class.getSimpleName());
        setupToolbar();
        bindCallDetails();
    }

    private void bindCallDetails() {
        CallEntity callHistoryEntity = getCallEntity();
        // Without a usable extra, the screen stays on the layout's default content instead of
        // failing.
        if (callHistoryEntity == null) {
            return;
        }
        CallHistoryItemBinding binding = getBinding().callHistoryItem;
        binding.nameText.setText(callHistoryEntity.getFrom());
        binding.dateText.setText(UiUtils.formatDate(callHistoryEntity.getDate(), this));
        binding.dateText.setTextColor(getStatusColor(callHistoryEntity.getType()));
        binding.siteText.setText(callHistoryEntity.getSite().getName());
        binding.statusIcon.setImageResource(getStatusIcon(callHistoryEntity.getType()));

        // A present bitmap is shown; a null one hides the image view through ViewUtils.hide
        // instead.
        Bitmap callHistoryImage = callHistoryEntity.getImage();
        if (callHistoryImage != null) {
            getBinding().image.setImageBitmap(callHistoryImage);
        }
        if (callHistoryImage == null) {
            ViewUtils.hide(getBinding().image);
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
