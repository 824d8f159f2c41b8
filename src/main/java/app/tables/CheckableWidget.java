package app.tables;

/**
 * A widget that can be active. A box counts its active children in its enabled-child count and
 * passes the count on to its form.
 */
public interface CheckableWidget {

	/** True while the widget is active. */
	boolean isActive();
}
