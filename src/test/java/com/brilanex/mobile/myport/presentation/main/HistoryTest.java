/*
 * Checks two things about the activity tab. In the first test, a failed unlock from the home list
 * becomes exactly one history entry, showing both door and site. In the second test, opening and
 * leaving the tab leaves no broadcast receiver behind for history changes.
 */
package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notification.AppNotifications;

/** The activity tab lists what the app did: an unlock tried from the home screen's nearby list, with its outcome. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Test
    public void anUnlockFromTheHomeScreenShowsInTheActivityTab() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.doorInRange(-55);
        ((RecyclerView) app.view(R.id.rvHomeFloorList)).getChildAt(0).findViewById(R.id.bItemLockSimpleUnlock).performClick();
        // the phone holds no access card for this site yet, so the door stays locked
        Ui.waitShows(app, app.app.getString(R.string.door_open_failure));
        // The failure dialog has to be closed with its OK button before the bottom tab can be
        // tapped.
        Ui.tap(app, app.app.getString(android.R.string.ok));

        app.tap(R.id.tab_activity);
        RecyclerView history = app.view(R.id.rvHistory);
        // An item count of exactly 1 means the single unlock attempt produced a single row, with
        // no duplicate.
        app.waitUntil("the unlock listed", () -> history.getAdapter().getItemCount() == 1);
        Ui.waitShows(app, "Main Entrance");
        assertTrue(Ui.shows(app, "North Wing"));
    }

    @Test
    public void theActivityTabOpenedAndClosedAgainListensNoLonger() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        // Two rounds of opening and leaving the tab, so a registration that is only undone on the
        // first round, or added twice, still shows up in the count below.
        for (int i = 0; i < 2; i++) {
            app.tap(R.id.tab_activity);
            app.tap(R.id.tab_home);
        }
        // The action is taken from the app's own filter factory, so the check follows whatever
        // action name AppNotifications uses.
        String event = AppNotifications.createIntentFilter(AppNotifications.callHistoryChangedEvent).getAction(0);
        // The count is zero only if every receiver registered for history changes was unregistered
        // when the tab was left.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(event)).count());
    }
}
