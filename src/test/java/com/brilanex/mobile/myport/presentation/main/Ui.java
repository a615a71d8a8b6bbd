package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens of these tests: read and tap a text (in the dialog on top, if one shows), open a drawer entry. */
public final class Ui {
    private Ui() {
    }

    /** The root the user sees: the last dialog still showing, else the screen on top. */
    static View top(AppDriver app) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : app.screen().getWindow().getDecorView();
    }

    /** The shown text view with exactly this text, in the view or below it; null if none. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static boolean shows(AppDriver app, String text) {
        return find(top(app), text) != null;
    }

    /** Waits until the text shows (the screens load on the app's own threads). */
    public static void waitShows(AppDriver app, String text) throws Exception {
        app.waitUntil("'" + text + "'", () -> shows(app, text));
    }

    /** Taps the text, or the row holding it, then follows what the tap opens. */
    public static void tap(AppDriver app, String text) throws Exception {
        View view = find(top(app), text);
        assertNotNull("no '" + text + "' on " + app.screen(), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        app.follow();
    }

    /** Flips the switch on the row that shows the text. */
    static void toggle(AppDriver app, String text) throws Exception {
        View row = find(top(app), text);
        assertNotNull("no '" + text + "' on " + app.screen(), row);
        while (row.findViewById(R.id.swSettings) == null) row = (View) row.getParent();
        row.findViewById(R.id.swSettings).performClick();
        app.follow();
    }

    /** Scrolls the list to its end, as a user's swipe would. */
    static void scrollDown(AppDriver app, int list) throws Exception {
        RecyclerView view = app.view(list);
        view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        app.follow();
    }

    public static void drawer(AppDriver app, int item) throws Exception {
        NavigationView drawer = app.view(R.id.nvMainActivity);
        if (item == R.id.rlNavDrawerUserInfo) drawer.getHeaderView(0).findViewById(item).performClick();
        else drawer.getMenu().performIdentifierAction(item, 0);
        app.follow();
    }
}
