/*
 * Declares a menu host that registers GestureListener callbacks, selects a MenuItem2 and clears,
 * telling listeners the selected item.
 */
package app.tables;

public interface ContextMenuHost {

	void addListener(GestureListener listener);

	void select(MenuItem2 item);

	void clear();

	public interface GestureListener {

		void onSelected(MenuItem2 selected);

	}

}
