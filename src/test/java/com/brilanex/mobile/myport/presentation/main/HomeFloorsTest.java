package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.BleReader;

/** At two lifts the current floor is chosen, a trip from it made and its destination starred; after a restart the
 *  home screen shows that recent floor and the favourite again, and the favourite chosen calls the lift. */
@RunWith(RobolectricTestRunner.class)
public class HomeFloorsTest {
    @Test
    public void theCurrentFloorsRecentTripAndTheFavouriteAreKeptAcrossARestart() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        BleReader lobby = new BleReader("C0:FF:EE:00:03:02", 1, 302, 1, 302, BleReader.LIFT, 1, 0);
        BleReader offices = new BleReader("C0:FF:EE:00:03:03", 1, 303, 1, 303, BleReader.LIFT, 1, 1);
        lobby.comeInRange(-45);
        app.waitUntil("the lobby lift's floors", () -> floors(app, R.string.all_floors).contains("Offices"));
        offices.comeInRange(-50);
        atOffices(app);
        Ui.tap(app, "Roof Terrace");
        app.waitFor(AllocationActivity.class);
        assertArrayEquals(new long[]{2, 1, 1}, offices.calls.get(0));
        app.tap(R.id.llCustomToolbarEndIcon); // the star: a favourite floor
        app.back();

        AppDriver again = AppDriver.launch();
        atOffices(again);
        assertEquals(List.of("Roof Terrace"), floors(again, R.string.recent_floors));
        assertEquals(List.of("Roof Terrace"), floors(again, R.string.favorite_floors));
        Ui.tap(again, again.app.getString(R.string.layout_see_all));
        Ui.waitShows(again, again.app.getString(R.string.favorite_floors));
        RecyclerView favourites = again.view(R.id.rvFavoriteList);
        assertEquals(1, favourites.getAdapter().getItemCount());
        Ui.waitShows(again, "Roof Terrace");
        Ui.tap(again, "Roof Terrace"); // a favourite chosen: the lift is called to it
        again.waitUntil("the second call", () -> offices.calls.size() == 2);
        assertArrayEquals(new long[]{2, 1, 1}, offices.calls.get(1));
    }

    /** Changes the current floor to the offices lift's, through the current floor screen. */
    private static void atOffices(AppDriver app) throws Exception {
        Ui.waitShows(app, app.app.getString(R.string.layout_change_floor));
        Ui.tap(app, app.app.getString(R.string.layout_change_floor));
        Ui.waitShows(app, app.app.getString(R.string.layout_current_floor));
        Ui.tap(app, "Offices");
        app.waitUntil("the offices lift's floor on top", () -> {
            TextView floor = app.screen().findViewById(R.id.home_title);
            return floor != null && floor.getText().toString().equals("1");
        });
    }

    /** The floors the home screen lists under a section title. */
    private static List<String> floors(AppDriver app, int title) {
        List<String> names = new ArrayList<>();
        RecyclerView list = app.screen().findViewById(R.id.rvHomeFloorList);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView head = row.findViewById(R.id.tvItemElevatorHeaderTitle);
            if (head == null || !head.getText().toString().equals(app.app.getString(title))) continue;
            RecyclerView section = row.findViewById(R.id.rvHomeFloors);
            for (int j = 0; j < section.getChildCount(); j++)
                names.add(((TextView) section.getChildAt(j).findViewById(R.id.tvItemElevatorFloorFullFloor)).getText().toString());
        }
        return names;
    }
}
