package app.settings;

import items.ListItem;

/**
 * One settings row: a setting id, an icon, a title and an optional subtitle (string resources),
 * and an action type: 0 shows a toggle, 1 an arrow that opens the setting.
 */
public final class SettingsItem implements ListItem {
    private final int settingId;
    private final int iconRes;
    private final int title;
    private final Integer subtitle;
    private final int actionType;

    public SettingsItem(int settingId, int iconRes, int title, Integer subtitle, int actionType) {
        this.settingId = settingId;
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.actionType = actionType;
    }

    public final int getSettingId() {
        return settingId;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getTitle() {
        return title;
    }

    public final Integer getSubtitle() {
        return subtitle;
    }

    public final int getActionType() {
        return actionType;
    }

    /**
     * Setting rows are type 1; type 0 is a header.
     */
    @Override
    public int getViewType() {
        return 1;
    }
}
