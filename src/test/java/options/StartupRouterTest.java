/*
 * Tests what StartupRouter.resolveStartStep returns for a given set of flags, version name and
 * cloud token in AppPreferences. Each test resets the shared preferences in freshInstall, then
 * sets a few values and checks which singleton step comes back. One test also checks a flag the
 * router writes while it resolves.
 */
package options;

import static org.junit.Assert.assertSame;

import app.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start step follows the stored flags in the router's order of priority. */
@RunWith(RobolectricTestRunner.class)
public class StartupRouterTest {
    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    /** The preferences are a process-wide singleton: each test starts from a fresh install's flags. */
    @Before
    public void freshInstall() {
        // With an empty version name the legacy-upgrade branch is not taken, so the onboarding
        // test below gets LegalNoticeStep; the upgrade tests set "3.1.1" or "3.1.0" instead.
        prefs.setString("CURRENT_VERSION_NAME", "");
        for (String flag : new String[] {"WAS_LEGAL_NOTICE_SHOWN", "WAS_ONBOARDING_SHOWN", "WAS_WHATS_NEW_SHOWN",
                "WAS_PUBLIC_ONBOARDING_SHOWN", "WAS_CONTINUE_AS_GUEST_SHOWN", "IS_LOGGED"}) {
            prefs.setBoolean(flag, false);
        }
    }

    @Test
    public void upgradeFromLegacyVersionSkipsLegalNoticeAndShowsWhatsNew() {
        prefs.setString("CURRENT_VERSION_NAME", "3.1.1");
        // Only the version name is set, yet the router skips the legal notice: it returns
        // WhatsNewStep and, as the next line checks, stores WAS_LEGAL_NOTICE_SHOWN as true while
        // resolving.
        assertSame(WhatsNewStep.INSTANCE, new StartupRouter(prefs).resolveStartStep());
        assertSame(true, prefs.getBoolean("WAS_LEGAL_NOTICE_SHOWN"));
    }

    @Test
    public void guestWhoSawEveryIntroGoesToGuestScreenAndSignedInUserHome() {
        for (String flag : new String[] {"WAS_LEGAL_NOTICE_SHOWN", "WAS_ONBOARDING_SHOWN",
                "WAS_PUBLIC_ONBOARDING_SHOWN", "WAS_CONTINUE_AS_GUEST_SHOWN"}) {
            prefs.setBoolean(flag, true);
        }
        // WAS_WHATS_NEW_SHOWN is still false and the version name empty, yet GuestStep is
        // returned; setting IS_LOGGED alone then turns the same flags into HomeStep.
        assertSame(GuestStep.INSTANCE, new StartupRouter(prefs).resolveStartStep());
        prefs.setBoolean("IS_LOGGED", true);
        assertSame(HomeStep.INSTANCE, new StartupRouter(prefs).resolveStartStep());
    }

    @Test
    public void onboardingComesOnlyAfterTheLegalNotice() {
        // With every flag false the legal notice comes first; setting that one flag moves the
        // result to OnboardingStep.
        assertSame(LegalNoticeStep.INSTANCE, new StartupRouter(prefs).resolveStartStep());
        prefs.setBoolean("WAS_LEGAL_NOTICE_SHOWN", true);
        assertSame(OnboardingStep.INSTANCE, new StartupRouter(prefs).resolveStartStep());
    }

    @Test
    public void upgradeFromLegacyVersionWithACloudTokenGoesHome() {
        prefs.setString("CURRENT_VERSION_NAME", "3.1.0");
        prefs.setBoolean("WAS_WHATS_NEW_SHOWN", true);
        prefs.setPtCloudToken("legacy-token");
        AppStartState step = new StartupRouter(prefs).resolveStartStep();
        // The token is cleared before the assertion, so a failing check cannot leave it in the
        // process-wide preferences for later tests.
        prefs.setPtCloudToken("");
        assertSame(HomeStep.INSTANCE, step);
    }
}
