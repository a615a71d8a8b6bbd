/*
 * Callback that receives the id of a view, called by setOnTextChangedId each time that view's text
 * changes.
 */
package app.extensions;

public interface ViewIdListener {

	void onViewId(int viewId);
}
