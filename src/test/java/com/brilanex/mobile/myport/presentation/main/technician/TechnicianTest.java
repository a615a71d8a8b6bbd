/*
 * Drives the signed-in app from the home screen, through the navigation drawer's debug entry, to
 * the list of heard beacons and then to one beacon's detail screen, checking that the detail
 * screen shows that reader's entry. The test and its two helpers share one pattern. find walks the
 * live view tree for a shown text. tap climbs from that text to the nearest clickable ancestor,
 * clicks it and calls follow so the next screen is on top before the next lookup.
 */
package com.brilanex.mobile.myport.presentation.main.technician;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.BleReader;

/** The technician's screens: the beacons heard, and one beacon's details from the site's iBeacon list. */
@RunWith(RobolectricTestRunner.class)
public class TechnicianTest {
    @Test
    public void theHeardBeaconIsListedWithItsDetails() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        BleReader garage = new BleReader("C0:FF:EE:00:01:02", 4, 102, 4, 102, BleReader.LOCK, 2, 0);
        // The reader must be heard before anything else, so the test waits for the door to appear
        // on the home screen before opening the debug screens.
        garage.comeInRange(-60);
        // Polls until a shown text starting with the door's name is in the home screen's view
        // tree; find returns null while it is absent.
        app.waitUntil("the garage listed at home", () -> find(app.screen().getWindow().getDecorView(), "Garage Door") != null);

        ((NavigationView) app.view(R.id.nvMainActivity)).getMenu().performIdentifierAction(R.id.itNavDrawerMenuDebug, 0);
        // follow lets the drawer's navigation run, so the next screen is on top before tap
        // searches it.
        app.follow();
        // The entry is found by its localized label, not by id, so tap climbs from that text to
        // its clickable row.
        tap(app, app.app.getString(R.string.beacon_debug_view));
        app.waitFor(TechnicianActivity.class);
        // Matching is by prefix, so a row whose text continues after "Floor:0" still counts.
        app.waitUntil("the garage reader heard", () -> find(app.screen().getWindow().getDecorView(), "102.0.0.0 Zone:2 Floor:0") != null);
        tap(app, "102.0.0.0 Zone:2 Floor:0");
        app.waitFor(DebugDetailedViewActivity.class);
        // the reader's entry of the site's iBeacon list
        View details = app.screen().getWindow().getDecorView();
        // find also checks isShown, so text inside hidden views does not satisfy these assertions.
        assertNotNull(find(details, "1acbad6e-e1a5-4838-a62a-d35d00c35b01"));
        assertNotNull(find(details, "Garage Row 4"));
    }

    private static void tap(AppDriver app, String text) throws Exception {
        View row = find(app.screen().getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        app.follow();
    }

    /** The first shown text view whose text starts with the given text. */
    private static View find(View view, String text) {
        // Checks this view before its children, depth first, so the first match in layout order
        // wins. isShown also requires every ancestor to be visible. For example, "Garage Door"
        // also matches a view reading "Garage Door 2".
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
