/*
 * Shows a legal notice read from an HTML asset that matches the device language, falling back to
 * the English file, and renders it through HtmlCompat. The intent extra "LegalNoticeActivity"
 * selects the mode: the absent default of 2 hides the back icon and shows the content layout, and
 * any other value shows the back icon and hides that layout. Accepting stores the
 * WAS_LEGAL_NOTICE_SHOWN flag and starts onboarding, back finishes the activity, and the privacy
 * policy button opens the policy screen. onCreate sets the content first, then fills the text,
 * applies the mode and attaches the listeners.
 */
package com.brilanex.mobile.myport.presentation.main.more.about.legalNotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.text.HtmlCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import com.brilanex.mobile.myport.presentation.authorization.onboarding.OnboardingActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.privacyPolicy.PrivacyPolicyActivity;

import app.prefs.AppPreferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import ui.binding.LegalNoticeBinding;

public final class LegalNoticeActivity extends BaseActivity {
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    /**
     * Inflated on first access with no synchronization; the first access is setContentView in
     * onCreate.
     */
    private final Lazy<LegalNoticeBinding> binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new LegalNoticeBindingInitializer(this));

    private final void setupListeners() {
        LegalNoticeActivity activity = this;

        getBinding().toolbar.setOnStartIconClickListener(
                v -> onBackClick(activity, v));

        getBinding().understandButton.setOnClickListener(
                v -> onAcceptClick(activity, v));

        getBinding().privacyPolicyContent.privacyPolicyButton.setOnClickListener(
                v -> onPrivacyPolicyClick(activity, v));
    }

    private static final void onBackClick(final LegalNoticeActivity activity, final View v) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    private static final void onAcceptClick(final LegalNoticeActivity activity, final View v) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The flag is written before onboarding starts.
        AppPreferences.getInstance(activity).setBoolean("WAS_LEGAL_NOTICE_SHOWN", true);
        OnboardingActivity.Companion.start(activity);
    }

    private static final void onPrivacyPolicyClick(final LegalNoticeActivity activity, final View v) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    private final LegalNoticeBinding getBinding() {
        return (LegalNoticeBinding) this.binding.getValue();
    }

    private final String loadLegalNoticeText() {
        try {
            String text;
            // Uses the language of the first configured locale; for example "de" gives the path
            // legal_notice/legal_notice-de.html.
            String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
            try {
                String filePath = "legal_notice/legal_notice-" + language + ".html";
                // A missing asset throws FileNotFoundException, which switches to the English file
                // below.
                InputStream stream = getApplication().getAssets().open(filePath);
                Intrinsics.checkNotNullExpressionValue(stream, "application.assets.open(filePath)");
                Charset charset = Charsets.UTF_8;
                InputStreamReader inputStreamReader = new InputStreamReader(stream, charset);
                BufferedReader reader;
                if ((Object) inputStreamReader instanceof BufferedReader) {
                    reader = (BufferedReader) (Object) inputStreamReader;
                } else {
                    // Wraps the reader in a buffer of 8192 characters.
                    reader = new BufferedReader(inputStreamReader, 8192);
                }
                try {
                    // Reads the whole asset into one string.
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable readError) {
                    // Closes the reader and attaches any close failure to readError before
                    // rethrowing it.
                    CloseableKt.closeFinally(reader, readError);
                    throw readError;
                }
                // On success, the reader is closed with no pending cause.
                CloseableKt.closeFinally(reader, null);
            } catch (FileNotFoundException e) {
                // Fall back to the English legal notice.
                InputStream fallbackStream = getApplication().getAssets().open("legal_notice/legal_notice-en.html");
                // If the English file is missing as well, its exception leaves this block and
                // reaches the outer catch.
                Intrinsics.checkNotNullExpressionValue(fallbackStream, "application.assets.open(filePath)");
                Charset fallbackCharset = Charsets.UTF_8;
                InputStreamReader fallbackStreamReader = new InputStreamReader(fallbackStream, fallbackCharset);
                BufferedReader fallbackReader;
                if ((Object) fallbackStreamReader instanceof BufferedReader) {
                    fallbackReader = (BufferedReader) (Object) fallbackStreamReader;
                } else {
                    fallbackReader = new BufferedReader(fallbackStreamReader, 8192);
                }
                try {
                    text = TextStreamsKt.readText(fallbackReader);
                } catch (Throwable readError) {
                    CloseableKt.closeFinally(fallbackReader, readError);
                    throw readError;
                }
                CloseableKt.closeFinally(fallbackReader, null);
            }
            return text;
        } catch (Throwable thrown) {
            // Every throwable, including checked IOExceptions, is rethrown unchanged without a
            // throws clause, so a read failure propagates out of onCreate.
            throw LegalNoticeActivity.<RuntimeException>sneakyThrow(thrown);
        }
    }

    private final void showLegalNotice() {
        // Compact mode separates block elements with single line breaks.
        getBinding().legalNoticeText.setText(
                HtmlCompat.fromHtml(loadLegalNoticeText(),
                HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    private final void configureVisibility() {
        // An absent extra counts as 2; AboutActivity passes 1.
        if (getIntent().getIntExtra(
                "LegalNoticeActivity",
                2) == 2) {
            // In mode 2 the back icon is hidden and the content is shown; the return skips the
            // other branch.
            getBinding().toolbar.hideStartIcon();
            getBinding().contentLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Any other value shows the back icon and removes the content layout from the layout.
        getBinding().toolbar.showStartIcon();
        getBinding().contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This first getBinding call inflates the binding, which every later step needs.
        setContentView(getBinding().getRoot());
        showLegalNotice();
        configureVisibility();
        setupListeners();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked throwable passes the compiler
        // unchanged; the RuntimeException return type allows the throw form at the call site.
        throw (T) thrown;
    }
}
