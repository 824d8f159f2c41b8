package app.tables;

/**
 * A widget that lists rows. While it takes the touches that move over it, a box that holds it
 * keeps its parents from intercepting them (ManagedEntry.interceptTouches).
 */
public interface ListWidget {

	/** True when the widget takes the touches that move over it. */
	boolean isInterceptTouches();
}
