package com.brilanex.mobile.myport.presentation.main.door;

import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;


import java.util.ArrayList;
import java.util.List;

import backend.CloudBackend;

/** Test helper for the door screens: signs in to the doors tab, reads its rows, taps by text, slides the knob. */
public final class Doors {
    /** Signs in and opens the doors tab once the door states are shown. */
    public static AppDriver doors() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_doors);
        app.waitUntil("door states", () -> rows(app).contains("Locked"));
        return app;
    }

    /** The texts of the door list's rows, top to bottom. */
    public static List<String> rows(AppDriver app) {
        return texts(app.view(R.id.listView), new ArrayList<>());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Taps the row or item that shows the text, scrolling the screen's list down to it if needed. */
    public static void tapText(AppDriver app, String text) throws Exception {
        View view = find(app.screen().getWindow().getDecorView(), text);
        for (int i = 0; view == null && i < 5; i++) {
            scroll(app.screen().getWindow().getDecorView());
            app.follow();
            view = find(app.screen().getWindow().getDecorView(), text);
        }
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        app.follow();
    }

    private static void scroll(View view) {
        if (view instanceof RecyclerView) view.scrollBy(0, view.getHeight() / 2);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Drags the slider's knob to the far end (right to unlock, left to lock) and lets go. */
    public static void slide(AppDriver app, boolean right) throws Exception {
        View knob = app.view(R.id.slider_view);
        float from = knob.getX() + 1, to = right ? from + 2000 : from - 2000;
        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, 10, 0));
        app.follow();
    }

    /** The last request the stand-in got whose path holds the part. */
    public static CloudBackend.Request last(CloudBackend backend, String part) {
        List<CloudBackend.Request> found = backend.requests(part);
        assertFalse("the stand-in got no " + part, found.isEmpty());
        return found.get(found.size() - 1);
    }
}
