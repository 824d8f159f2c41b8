package app.tables;

/**
 * A widget with an on/off state. A box counts its children that are on in its enabled-child count
 * and passes the count on to its form.
 */
public interface ToggleWidget {

	/** True while the widget is on. */
	boolean isChecked();
}
