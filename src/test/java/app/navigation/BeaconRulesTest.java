/*
 * Checks that a card pushed by the cloud reaches the garage reader only once the phone is close.
 * The test feeds a push message into the messaging service and puts a reader in range with a weak
 * signal. It asserts nothing was published, then strengthens the signal and waits for the card.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.util.push.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import device.BleReader;

/** The site's beacon rules (its beacondb from the sync): Garage Row's rule publishes the user's card to the garage
 *  reader once the phone is close to it, not before; NavigationActions carries it out over BLE. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {
    @Test
    public void comingCloseToTheGarageReaderPublishesTheCard() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        // Delivers the push without Firebase by creating the service directly and calling
        // onMessageReceived; follow then starts whatever activity the message opened.
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("cloud")
                .addData("action", "cloudcard").addData("card", "04A1B2C3D4E5").addData("siteid", "GR-04")
                .addData("alert", "Your badge").addData("expiredMinutes", "30").build());
        app.follow();
        app.tap(R.id.btn_close);
        BleReader garage = new BleReader("C0:FF:EE:00:01:02", 4, 102, 4, 102, BleReader.LOCK, 2, 0);
        garage.comeInRange(-70);
        app.waitUntil("the garage listed at home", () -> find(app.screen().getWindow().getDecorView(), "Garage Door") != null);
        // At -70 the reader is already listed at home but has received no card.
        assertEquals(Collections.emptyList(), garage.cards);
        garage.comeInRange(-40);
        app.waitUntil("the card at the reader", () -> garage.cards.equals(Collections.singletonList("04A1B2C3D4E5")));
    }

    /**
     * Depth-first search from the given view for a shown TextView whose text matches exactly;
     * returns the first match, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
