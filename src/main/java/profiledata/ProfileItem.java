package profiledata;

import items.ListItem;

/**
 * Editable contact row of the profile list (view type 1): the field id (0 first name, 1 last
 * name, 2 e-mail, 3 phone number) and its text.
 */
public final class ProfileItem implements ListItem {
    private final int fieldId;
    private final String text;
    private final boolean changed;

    public ProfileItem(int fieldId, String text, boolean changed) {
        this.fieldId = fieldId;
        this.text = text;
        this.changed = changed;
    }

    public final int getFieldId() {
        return fieldId;
    }

    public final String getText() {
        return text;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
