package app.tables;

import com.solvavo.api.ui.LuaWidget;

/**
 * The browser widget, whose view is a KonyWeb or a KonyCordovaWeb. A box that holds one keeps
 * its parents from intercepting the touches while the browser takes them (getInterceptTouches).
 * Only what the box uses is here; the browser's view, keys and navigation belong to the web
 * family.
 */
public abstract class WebNavigationKeys extends LuaWidget {

	/** Set while the browser takes the touches that move over it. */
	protected boolean interceptTouches;

	/** True while the browser takes the touches that move over it. */
	public boolean getInterceptTouches() {
		return interceptTouches;
	}
}
