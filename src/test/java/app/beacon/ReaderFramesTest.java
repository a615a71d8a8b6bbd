package app.beacon;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import device.BleReader;

/** The frame rules an elevator call over BLE rests on: an error code fails the call with the reader's text; a reply
 *  must echo its request's sequence, or it is dropped and the call times out. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFramesTest {
    @Test
    public void anErrorCodeOrAReplyWithAnotherSequenceFailsTheCall() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        BleReader lift = new BleReader("C0:FF:EE:00:03:02", 1, 302, 1, 302, BleReader.LIFT, 1, 0);
        lift.comeInRange(-45);

        lift.refuseWith = -6;
        callFromHome(app);
        app.waitUntil("the reader's refusal", () -> "The elevator call failed: no car available".equals(failureShown()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        lift.refuseWith = 0;
        lift.echo = false;
        callFromHome(app);
        app.waitUntil("the timeout", () -> "The elevator call failed: the request failed".equals(failureShown()));
        assertEquals(2, lift.calls.size());
    }

    /** Taps floor 1 on the home screen, once the lift's floors are shown. */
    private static void callFromHome(AppDriver app) throws Exception {
        app.waitUntil("the floors at the lift", () -> app.screen() instanceof MainActivity
                && Ui.find(app.screen().getWindow().getDecorView(), "Offices") != null);
        Ui.tap(app, "Offices");
    }

    private static String failureShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
