package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.main.lockedsite.ActivityLockedSite;
import com.brilanex.mobile.myport.presentation.main.more.profile.ProfileActivityKt;
import com.brilanex.mobile.myport.presentation.main.web.ActivityWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An account that has not accepted the disclaimer, holds a site locked to other phones (instance limit, no card for
 * this one) and may not delete itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictedAccountTest {
    @Test
    public void disclaimerLockedSiteAndRefusedDeletion() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.login("carl@example.com", "keygate-5");
        app.waitFor(ActivityWebview.class);
        assertEquals(app.app.getString(R.string.disclaimer), app.text(R.id.tvCustomToolbarTitle));
        // the page of the selected site's server (Lake Park: the first site with doors), for this user's token
        assertEquals(app.backend.base + "us/disclaimer/" + DataHandler.getInstance().cloudToken() + "/",
                shadowOf((WebView) app.view(R.id.wvWebview)).getLastLoadedUrl());
        // (the first sync after sign-in and the session's own one each open it)
        while (app.screen() instanceof ActivityWebview) app.back();

        app.tap(R.id.tab_doors);
        assertEquals("Lake Park", app.text(R.id.tvCustomToolbarSubtitle));
        app.tap(R.id.tvCustomToolbarSubtitle);
        Ui.tap(app, "Garden House");
        app.waitFor(ActivityLockedSite.class);
        assertEquals(app.app.getString(R.string.locked_site_info, "Key Gardens"), app.text(R.id.infotxt));
        Ui.tap(app, app.app.getString(R.string.sites));
        Ui.tap(app, "Main House");
        app.waitFor(MainActivity.class);

        Ui.drawer(app, R.id.rlNavDrawerUserInfo);
        app.tap(R.id.llCustomToolbarEndIcon);
        Ui.tap(app, app.app.getString(R.string.delete_count_title));
        Ui.tap(app, app.app.getString(R.string.delete));
        Ui.waitShows(app, app.app.getString(R.string.general_error_message));
        app.screen(ProfileActivityKt.class);
        assertEquals(1, app.backend.requests("api/delete").size());
        assertNotNull(app.backend.state.getJSONArray("users").getJSONObject(2).getString("email"));
    }
}
