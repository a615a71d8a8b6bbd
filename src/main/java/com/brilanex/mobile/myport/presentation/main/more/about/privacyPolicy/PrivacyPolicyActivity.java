/*
 * Shows a privacy policy, read from an HTML asset, as formatted text in a view-bound screen whose
 * toolbar start icon closes it. On creation, the lazily built binding supplies the root view, then
 * the policy is loaded and converted from HTML, and then the toolbar listener is attached. Loading
 * first tries the asset named after the first configured locale's language and falls back to the
 * English asset only when that one is absent.
 */
package com.brilanex.mobile.myport.presentation.main.more.about.privacyPolicy;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import ui.binding.PrivacyPolicyBinding;

import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

public final class PrivacyPolicyActivity extends BaseActivity {
    // Path to the privacy_policy html files; the EN version is used as a fallback
    private static final String PRIVACY_POLICY = "privacy_policy";
    private static final String PATH_TO_EN_POLICY_FILE = PRIVACY_POLICY + "/privacy_policy-en.html";

    /**
     * Built on the first getValue with no locking (NONE); it is read from lifecycle callbacks,
     * which run on the main thread.
     */
    private final Lazy<PrivacyPolicyBinding> binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingFactory(this));

    private PrivacyPolicyBinding getBinding() {
        return binding.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        showPolicy();
        setupToolbar();
    }

    private String loadPolicyText() {
        try {
            // For a first locale such as "de-DE", getLanguage gives "de", so the asset opened is
            // privacy_policy/privacy_policy-de.html.
            String languageCode = getResources().getConfiguration().getLocales().get(0).getLanguage();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getApplication().getAssets().open(PRIVACY_POLICY + "/privacy_policy-" + languageCode + ".html"),
                    Charsets.UTF_8), 8192)) {
                return TextStreamsKt.readText(reader);
            } catch (FileNotFoundException e) {
                // Display the EN version as fallback if the version in the device language was not found
            }
            // Reached only when the localized asset was not found; any other IOException from the
            // first read skips this step and goes to the outer catch.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getApplication().getAssets().open(PATH_TO_EN_POLICY_FILE),
                    Charsets.UTF_8), 8192)) {
                return TextStreamsKt.readText(reader);
            }
        } catch (IOException e) {
            // Passes the original IOException on unwrapped; writing it as a throw tells the
            // compiler the method ends here.
            throw rethrow(e);
        }
    }

    private void setupToolbar() {
        getBinding().toolbar.setOnStartIconClickListener(view -> onBackClicked());
    }

    private void onBackClicked() {
        finish();
    }

    private void showPolicy() {
        String policyText = loadPolicyText();
        // COMPACT mode separates block elements with a single line break rather than blank lines.
        getBinding().policyText.setText(HtmlCompat.fromHtml(policyText, HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so a checked exception leaves as if unchecked; this
        // method never returns normally.
        throw (T) thrown;
    }

    /**
     * Given to LazyKt.lazy as the factory and invoked once, inflating the binding with the
     * activity's own inflater.
     */
    public static final class BindingFactory extends Lambda<PrivacyPolicyBinding> implements Function0<PrivacyPolicyBinding> {
        final AppCompatActivity activity;

        public BindingFactory(AppCompatActivity activity) {
            super(0);
            this.activity = activity;
        }

        @Override
        public final PrivacyPolicyBinding invoke() {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            return PrivacyPolicyBinding.inflate(layoutInflater);
        }
    }
}
