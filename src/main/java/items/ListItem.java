package items;

/**
 * One row of a list adapter. The view type picks the row's layout; 0 is a header row.
 */
public interface ListItem {

    int getViewType();
}
