/*
 * Holds a header's string resource id and reports view type 0, which the settings list shows as a
 * header row.
 */
package items;

/**
 * item header in list
 */
public final class TextItem implements ListItem {

    private final int resId;

    public TextItem(int resId) {
        this.resId = resId;
    }

    public final int getResId() {
        return resId;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
