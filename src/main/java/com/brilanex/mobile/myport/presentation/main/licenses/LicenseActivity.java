/*
 * Shows a single license: it reads a LicenseEntity from the launching intent, puts its title in
 * the toolbar and renders its HTML asset as clickable, spannable text. The binding is created
 * lazily on first use in onCreate, which sets it as the content view before the toolbar and
 * license are set up. The HTML passes through readAssetFile, which loads the whole asset as UTF-8,
 * and colorizeHtml, which swaps a fixed white font color for the textPrimary resource before
 * parsing.
 */
package com.brilanex.mobile.myport.presentation.main.licenses;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LicenseEntity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import ui.binding.LicenseBinding;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LicenseActivity extends BaseActivity {
    /**
     * LazyThreadSafetyMode.NONE skips locking, which holds as long as the binding is only read on
     * the main thread.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new LicenseActivityBindingInflater(this));

    static {
        new LicenseActivityCompanion(null);
    }


    private final LicenseBinding getBinding() {
        return (LicenseBinding) binding.getValue();
    }

    /**
     * Returns the whole asset as one string. If open fails, the error escapes unchanged through
     * rethrowUnchecked; once reading starts, closeFinally closes the reader on both paths,
     * attaching any close failure to a read failure as suppressed.
     */
    private final String readAssetFile(String fileLocation) {
        try {
            InputStream inputStream = getApplication().getAssets().open(fileLocation);
            Charset charset = kotlin.text.Charsets.UTF_8;
            InputStreamReader streamReader = new InputStreamReader(inputStream, charset);
            BufferedReader reader;
            if ((Object) streamReader instanceof BufferedReader) {
                reader = (BufferedReader) (Object) streamReader;
            } else {
                reader = new BufferedReader(streamReader, 8192);
            }
            String text;
            try {
                text = kotlin.io.TextStreamsKt.readText(reader);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(reader, e);
                }
            }
            // Success path: closing with no pending error lets a close failure surface by itself.
            kotlin.io.CloseableKt.closeFinally(reader, null);
            return text;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private final void setupToolbar() {
        final LicenseActivity activity = this;
        this.getBinding().toolbar.setOnStartIconClickListener(view -> onNavigationClick(activity, view));
    }

    private static final void onNavigationClick(LicenseActivity activity, View it) {
        activity.finish();
    }

    @SuppressLint({"ResourceType"})
    private final String colorizeHtml(String html) {
        return kotlin.text.StringsKt.replace(html, "<font color='#FFFFFF'>",
                "<font color='" + this.getResources().getString(R.color.textPrimary) + "'>", false);
    }

    private final void setToolbarTitle(String title) {
        this.getBinding().toolbar.setTitle(title);
    }

    private final void loadLicense() {
        LicenseEntity license;
        Intent intent = this.getIntent();
        // A missing intent or extra leaves the title and body untouched instead of failing.
        if (intent == null) {
            license = null;
        } else {
            license = (LicenseEntity)intent.getParcelableExtra("LICENSE_ENTITY_EXTRA");
        }
        if (license != null) {
            String title = license.getTitle();
            this.setToolbarTitle(title);
            String location = license.getFileLocation();
            // The asset path comes from the entity; a missing asset makes readAssetFile throw,
            // which aborts onCreate.
            String bodyText = this.colorizeHtml(this.readAssetFile(location));
            this.getBinding().bodyText.setText(Html.fromHtml(bodyText, 256), TextView.BufferType.SPANNABLE);
            // Without LinkMovementMethod the links in the parsed HTML would render but not respond
            // to taps.
            this.getBinding().bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before setupToolbar and loadLicense, which reach views
        // through the same binding.
        this.setContentView(this.getBinding().getRoot());
        this.setupToolbar();
        this.loadLicense();
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class LicenseActivityCompanion {
        private LicenseActivityCompanion() {
        }

        public LicenseActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
