package app.tables;

import com.solvavo.api.ui.LuaWidget;

/**
 * The map widget, whose view is a MapViewBase (MapView over Google Maps). A box that holds one
 * keeps its parents from intercepting the touches while the map takes them
 * (getInterceptTouches). Only what the box uses is here; the map's view, keys and the methods
 * that MapLibrary calls belong to the map family.
 */
public abstract class MapWidget extends LuaWidget {

	/** Set while the map takes the touches that move over it. */
	protected boolean interceptTouches;

	/** True while the map takes the touches that move over it. */
	public boolean getInterceptTouches() {
		return interceptTouches;
	}
}
