package options

import app.prefs.AppPreferences
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import ui.UiUtils

/**
 * Responsible for selecting the start step for the application.
 *
 * Based on a number of boolean conditions stored in the settings.
 */
class StartupRouter(private val settings: AppPreferences) {

    /**
     * Most fields are read once at construction; the logged-in and public-onboarding flags are read
     * on each use, so values written by migrateLegacyVersion are seen by later checks.
     */
    private val versionName = settings.getStringOr("CURRENT_VERSION_NAME", "")
    /**
     * Any stored version not starting with "3.2." counts as an upgrade. For example, "3.1.1" gives
     * true, "3.2.0" gives false, and empty gives false.
     */
    private val needsUpgrade =
        versionName.isNotEmpty() && versionName.substring(0,4) != "3.2."
    private val onboardingShown = settings.getBooleanOr("WAS_ONBOARDING_SHOWN", false)
    private val whatsNewShown = settings.getBooleanOr("WAS_WHATS_NEW_SHOWN", false)
    private val guestFlowShown =
        settings.getBooleanOr("WAS_CONTINUE_AS_GUEST_SHOWN", false)
    private val publicOnboardingShown: Boolean
        get() = settings.getBooleanOr("WAS_PUBLIC_ONBOARDING_SHOWN", false)
    private val legalNoticeShown = settings.getBooleanOr("WAS_LEGAL_NOTICE_SHOWN", false)
    private val isLoggedIn: Boolean get() = settings.getBooleanOr("IS_LOGGED", false)
    private val isSupportedDevice = UiUtils.isSupportedDevice(Application.getAppContext())

    private fun migrateLegacyVersion() : Boolean {
        // For versions 3.1.0 and 3.1.1 the flags are set here
            // instead of showing the legal notice
        var doShowLegal: Boolean
        if (versionName in listOf("3.1.1", "3.1.0")) {
            settings.setBoolean("WAS_LEGAL_NOTICE_SHOWN", true)
            settings.setBoolean("WAS_PUBLIC_ONBOARDING_SHOWN", true)
            if (DataHandler.getInstance().hasCloudToken()) {
                settings.setBoolean("IS_LOGGED", true)
            }
            doShowLegal = false
        // Otherwise, show the legal notice if it was not shown yet
        } else {
            doShowLegal = !legalNoticeShown
        }
        return doShowLegal;
    }

    /**
     * Onboarding comes only after the legal notice, and public onboarding only after onboarding.
     */
    private fun shouldShowOnboarding(): Boolean =
        !isLoggedIn && !onboardingShown && !isSupportedDevice && legalNoticeShown

    private fun shouldShowWhatsNew(): Boolean =
        !whatsNewShown && needsUpgrade

    private fun isGuestFlowPending(): Boolean =
        guestFlowShown && !isLoggedIn

    private fun shouldShowPublicOnboarding(): Boolean =
        !isLoggedIn && !publicOnboardingShown && onboardingShown && !isSupportedDevice

    private fun shouldShowContinueAsGuest(): Boolean =
        !isLoggedIn && !guestFlowShown

    /**
     * The first matching branch wins, so the order sets priority. migrateLegacyVersion writes
     * settings on every call.
     */
    fun resolveStartStep(): AppStartState = when {
        migrateLegacyVersion() -> LegalNoticeStep
        shouldShowOnboarding() -> OnboardingStep
        shouldShowWhatsNew() -> WhatsNewStep
        shouldShowPublicOnboarding() -> PublicOnboardingStep
        shouldShowContinueAsGuest() -> ContinueAsGuestStep
        // Reached only once the guest screen was already shown, because the previous branch covers
        // the not-shown case.
        isGuestFlowPending() -> GuestStep
        else -> HomeStep
    }

}
