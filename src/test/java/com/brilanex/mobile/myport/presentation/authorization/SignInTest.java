/*
 * Changes the region on the login screen, signs in and checks what the first sync stored, then
 * launches the app again. The subtitle shows Europe once the region list has loaded. Tapping it
 * opens a list dialog, the second item is chosen and confirmed, and the subtitle then names USA.
 * After login, the ActivityInfo screen comes before MainActivity. The DataHandler singleton then
 * holds two visible sites, the selected site, its locks and the phone number. The final launch
 * reaching MainActivity shows that the signed-in state outlasts the first run.
 */
package com.brilanex.mobile.myport.presentation.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.authorization.login.ActivityInfo;
import com.brilanex.mobile.myport.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in with the region chosen, the first sync and the next start. Against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInSyncsTheSitesAndOpensTheMainScreenAlsoOnTheNextStart() throws Exception {
        AppDriver app = AppDriver.toLogin();
        // the region list comes from the stand-in; the other region is chosen
        app.waitUntil("regions", () -> app.text(R.id.tvCustomToolbarSubtitle).contains("Europe"));
        app.tap(R.id.tvCustomToolbarSubtitle);
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item index 1 is the second entry in the list. Europe was shown before, so this picks the
        // other region.
        shadowOf(regions.getListView()).performItemClick(1);
        regions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.follow();
        assertTrue(app.text(R.id.tvCustomToolbarSubtitle).contains("USA"));

        app.login("anna@example.com", "harbour-7");
        app.waitFor(ActivityInfo.class);
        app.waitFor(MainActivity.class);
        assertTrue(app.flag("IS_LOGGED"));
        DataHandler data = DataHandler.getInstance();
        assertEquals(2, data.visibleSites().size());
        assertEquals("Harbour Tower", data.getSelectedSiteEntity().getName());
        assertEquals(2, data.getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, 1).size());
        assertEquals("+41 44 555 01 01", data.getPhoneNumber());

        // A second launch in the same test must end on the main screen rather than the first-run
        // or login screens.
        AppDriver.launch().waitFor(MainActivity.class);
    }
}
