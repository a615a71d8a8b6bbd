/*
 * Tests the transfer tab. Saved transfers are started from their rows, one succeeding and one
 * refused. A new transfer is created through the from and to pickers and then started from the
 * app's dynamic shortcut. Each step works on the screen on top and calls follow after a tap so the
 * UI settles. row waits for the list to reach an expected size before reading a row. lastSent
 * returns the body of the newest request the backend recorded under "json", which is where the
 * start request is checked.
 */
package com.brilanex.mobile.myport.presentation.main.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Seamless transfers on site HT-01, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {
    /**
     * Waits for the adapter to report exactly count items, then lays the list out and returns the
     * holder at position row. findViewHolderForAdapterPosition returns null for a position with no
     * laid-out view, so follow must run first. The count check also stops the test from reading a
     * list whose data has not loaded yet.
     */
    private static TransferFragment.TransferAdapter.TransferViewHolder row(AppDriver app, int count, int row) throws Exception {
        RecyclerView list = app.view(R.id.listView);
        app.waitUntil(count + " transfers", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        app.follow(); // lays the rows out
        return (TransferFragment.TransferAdapter.TransferViewHolder) list.findViewHolderForAdapterPosition(row);
    }

    /**
     * Indexing at size - 1 picks the newest request and throws if none was recorded.
     */
    private static String lastSent(AppDriver app) {
        return app.backend.requests("json").get(app.backend.requests("json").size() - 1).body;
    }

    @Test
    public void savedTransferStartsAndARefusedOneFails() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_transfer);
        // Row 0 of the two saved transfers reads the localized "to" prefix followed by its target.
        assertEquals(app.app.getString(R.string.to) + " Main Entrance", row(app, 2, 0).toTitle.getText().toString());
        row(app, 2, 0).startButton.performClick();
        // The expected text is the question resource with #1 replaced by the start name and #2 by
        // the target name.
        assertEquals(app.app.getString(R.string.start_transfer_questions).replace("#1", "Garage Door").replace("#2", "Main Entrance"), app.dialog());
        app.confirm();
        // Success shows only as dialog text, so the test polls for it.
        app.waitUntil("the transfer", () -> app.dialog().equals(app.app.getString(R.string.unlock_success)));
        // The assertion message is the body itself, so a failure shows exactly what was sent.
        assertTrue(lastSent(app), lastSent(app).contains("\"name\":\"seamless\"") && lastSent(app).contains("\"startDoor\":102"));

        // Row 1 is the transfer the backend refuses; the same confirm step ends in the failure
        // dialog.
        row(app, 2, 1).startButton.performClick();
        app.confirm();
        app.waitUntil("the refusal", () -> app.dialog().equals(app.app.getString(R.string.unlock_failed)));
    }

    /**
     * Builds each row with getView and clicks the parent of any title that matches. Rows without a
     * title view are skipped, and every matching row is clicked, not only the first.
     */
    private static void pick(AppDriver app, String name) throws Exception {
        ListView list = app.view(R.id.option_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.option_item_title);
            if (title != null && title.getText().toString().equals(name)) ((android.view.View) title.getParent()).performClick();
        }
        app.follow();
    }

    @Test
    public void newTransferIsSavedAndTheShortcutStartsTheFirst() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_transfer);
        // Waiting for the two saved rows before pressing plus keeps the initial load from racing
        // the new transfer.
        row(app, 2, 0);
        app.tap(R.id.fabButtonPlus);
        app.tap(R.id.transfer_from_row);
        assertEquals(0, app.view(R.id.appbar).getTop()); // the app bar on top
        pick(app, "Main Entrance");
        app.tap(R.id.transfer_to_row);
        pick(app, "Garage Door");
        // Done sits in the transfer screen's options menu, so it is clicked through the activity's
        // shadow.
        shadowOf(app.screen(TransferActivity.class)).clickMenuItem(R.id.action_done);
        app.follow();
        // After saving, the list holds three rows, and the new one is at position 2, reading the
        // localized "from" prefix and its start.
        assertEquals(app.app.getString(R.string.from) + " Main Entrance", row(app, 3, 2).fromTitle.getText().toString());

        // The shortcut with id "transfer_last_saved" must exist; get() throws if it does not.
        ShortcutInfo shortcut = app.app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("transfer_last_saved")).findFirst().get();
        // Opening its intent brings up ActivityTransferByShortcut, which still asks for
        // confirmation before starting.
        app.open(shortcut.getIntent());
        app.screen(ActivityTransferByShortcut.class);
        app.confirm();
        app.waitUntil("the transfer", () -> app.dialog().equals(app.app.getString(R.string.unlock_success)));
        assertTrue(lastSent(app), lastSent(app).contains("\"startDoor\":102"));
    }
}
