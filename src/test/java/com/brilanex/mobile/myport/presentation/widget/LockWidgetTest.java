package com.brilanex.mobile.myport.presentation.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen lock widget: configured for a door, it shows the door's state on a tap and unlocks it on a second tap. */
@RunWith(RobolectricTestRunner.class)
public class LockWidgetTest {
    @Test
    public void widgetForADoorPollsItsStateAndUnlocksIt() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.home();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app.app);
        shadowOf(widgets).bindAppWidgetId(7, new ComponentName(app.app, LockWidget.class));
        app.open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app.app, LockWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        choose(app, R.id.building_spinner, "Harbour Tower");
        choose(app, R.id.lock_spinner, "Main Entrance");
        app.type(R.id.lock_name, "Front door");
        app.tap(R.id.ok_button);
        assertEquals("Front door", ((TextView) widgetView(widgets, R.id.btn_text)).getText().toString());

        widgetView(widgets, R.id.btn_unlock).performClick(); // a first tap polls the door's state
        runService(app);
        app.waitUntil("the locked door", () -> icon(widgets) == R.drawable.door_state_locked);
        widgetView(widgets, R.id.btn_unlock).performClick(); // a second one within 7 s unlocks it
        runService(app);
        app.waitUntil("the unlock", () -> "OK".equals(widgets.getAppWidgetOptions(7).getString("status")));
        assertEquals("PUT", app.backend.requests("/101/standard-unlock").get(0).method);

        // the widget host tells the provider of the changed options, which polls again
        app.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app.app, LockWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, widgets.getAppWidgetOptions(7)));
        runService(app);
        app.waitUntil("the unlocked door", () -> icon(widgets) == R.drawable.door_state_closed);
    }

    private static View widgetView(AppWidgetManager widgets, int id) {
        return shadowOf(widgets).getViewFor(7).findViewById(id);
    }

    private static int icon(AppWidgetManager widgets) {
        ImageView icon = (ImageView) widgetView(widgets, R.id.btn_unlock);
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Starts the service that the app asked for, as Android does. */
    private static void runService(AppDriver app) throws Exception {
        app.follow();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(LockWidgetService.class, intent).create().startCommand(0, 1);
    }

    /** Picks the entry with the text in a spinner, as a user does from its drop-down. */
    private static void choose(AppDriver app, int spinnerId, String text) throws Exception {
        Spinner spinner = app.view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(text)) spinner.setSelection(i);
        }
        app.follow();
    }
}
