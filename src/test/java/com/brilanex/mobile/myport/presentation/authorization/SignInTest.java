package com.brilanex.mobile.myport.presentation.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in from a fresh install against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInSyncsTheSitesAndOpensTheMainScreen() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        assertFalse(app.backend.requests("usersite").isEmpty());
        assertEquals(2, DataHandler.getInstance().visibleSites().size());
    }
}
