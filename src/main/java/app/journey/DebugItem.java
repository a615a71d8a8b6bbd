/*
 * Immutable list row with a required title and optional data text, compared and hashed by both
 * values.
 */
package app.journey;

import items.ListItem;

import kotlin.jvm.internal.Intrinsics;

public final class DebugItem implements ListItem {
    private final String data;
    private final String title;

    public DebugItem(String title, String data) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.data = data;
    }

    @Override // item.ListItem
    public int getViewType() {
        // View type 1 makes DestinationAdapter use its detail row instead of the header row, which
        // is type 0.
        return 1;
    }

    public final String getData() {
        return this.data;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DebugItem)) {
            return false;
        }
        DebugItem debugItem = (DebugItem) obj;
        if (!Intrinsics.areEqual(this.title, debugItem.title)) {
            return false;
        }
        return Intrinsics.areEqual(this.data, debugItem.data);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Null data adds 0. This agrees with equals, which treats two null data values as equal.
        int r = this.title.hashCode() * 31;
        String str = this.data;
        return r + (str == null ? 0 : str.hashCode());
    }

    @Override // java.lang.Object
    public String toString() {
        return "DebugItem(title=" + this.title + ", data=" + this.data + ")";
    }
}
