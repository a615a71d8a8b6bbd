package options

/**
 * The first screen the app opens, as StartupRouter resolves it and SplashActivity opens it.
 */
interface AppStartState

/** The legal notice, until it has been accepted. */
object LegalNoticeStep : AppStartState

/** The onboarding pages. */
object OnboardingStep : AppStartState

/** What's new, after an upgrade. */
object WhatsNewStep : AppStartState

/** The guest-or-account choice. */
object PublicOnboardingStep : AppStartState

/** The login screen, which also offers to continue as a guest. */
object ContinueAsGuestStep : AppStartState

/** The guest main screen. */
object GuestStep : AppStartState

/** The main screen of a signed-in user. */
object HomeStep : AppStartState
