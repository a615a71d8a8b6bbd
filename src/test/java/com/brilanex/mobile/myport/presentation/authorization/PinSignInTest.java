/*
 * Signs in as an account with a PIN step and checks that the step rejects a wrong PIN and then
 * accepts the right one. The rejection is seen in the error text of the PIN field. Success is seen
 * as the main screen opening with this account's site selected.
 */
package com.brilanex.mobile.myport.presentation.authorization;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in with the PIN step. Against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PinSignInTest {
    @Test
    public void anAccountWithAPinAsksForItAndRefusesAWrongOne() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.login("ben@example.com", "lakepark-3");
        // The PIN layout only becomes visible once the backend has answered the login, so the test
        // waits for it.
        app.waitUntil("PIN step", () -> app.view(R.id.llPinCodeLayout).getVisibility() == View.VISIBLE);
        app.assertInWindow(R.id.bPinCodeConfirm);
        app.type(R.id.cetPinCodePinCode, "1111");
        app.tap(R.id.bPinCodeConfirm);
        String wrong = app.app.getString(R.string.verification_code_wrong_code);
        View pin = app.view(R.id.cetPinCodePinCode);
        // The error view sits inside the custom PIN field, so it is looked up from that field. Its
        // text must equal the app's wrong-code string resource.
        app.waitUntil("wrong PIN", () -> wrong.equals(((TextView) pin.findViewById(R.id.tvCustomEditTextError)).getText().toString()));
        app.type(R.id.cetPinCodePinCode, "2468");
        app.tap(R.id.bPinCodeConfirm);
        app.waitFor(MainActivity.class);
        // DataHandler is a singleton holding the synced data, so the selected site name shows that
        // this account's data was loaded.
        assertEquals("Lake Park", DataHandler.getInstance().getSelectedSiteEntity().getName());
    }
}
