/*
 * Two navigation signals a screen can send, named by their constants.
 */
package nav.event;

public enum  NavigationEvent {
    CLOSE_SCREEN,
    NAVIGATE_BACK_WITH_SELECTED_LOCK
}
