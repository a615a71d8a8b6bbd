/*
 * Checks the activity tab's badge for a missed visitor call. The intercom rings and the door side
 * cancels before anyone answers. Once the app is back on the main screen, the badge has to appear
 * on the activity tab. It must be gone after the tab is opened and the missed call is listed.
 */
package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity tab's badge: a visitor call nobody answered marks it, opening the tab clears it. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallBadgeTest {
    @Test
    public void aMissedCallMarksTheActivityTabUntilItIsOpened() throws Exception {
        Intercom intercom = Intercom.signIn();
        AppDriver app = intercom.app;
        intercom.ring();
        // Cancelling from the door side before the call is taken is what makes it a missed call.
        intercom.door.cancel();
        intercom.awaitDoor("call1 487");
        app.waitFor(MainActivity.class);
        BottomNavigationView tabs = app.view(R.id.bottom_navigation);
        // getBadge returns null until a badge has been created, so a non-null badge means the tab
        // was marked.
        app.waitUntil("the badge", () -> tabs.getBadge(R.id.tab_activity) != null);

        app.tap(R.id.tab_activity);
        RecyclerView calls = app.view(R.id.rvHistory);
        app.waitUntil("the missed call listed", () -> calls.getAdapter().getItemCount() == 1);
        // Checked only after the list has loaded, so the badge is cleared by opening the tab.
        assertNull(tabs.getBadge(R.id.tab_activity));
    }
}
