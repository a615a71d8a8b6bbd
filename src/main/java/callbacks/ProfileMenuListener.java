package callbacks;

/**
 * Host of the profile settings sheet: receives the id of the menu row the user picked
 * (3 delete account, 4 sign out).
 */
public interface ProfileMenuListener {
    void onProfileMenuItemClick(Integer itemId);
}
