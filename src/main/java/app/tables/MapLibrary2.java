package app.tables;

/**
 * The map widget's methods for Lua apps: kony.ui.Map's (MapLibrary), on a Map widget
 * (createLibrary13), under the namespace by which MapLibrary's errors name them ("mapview").
 */
public class MapLibrary2 extends MapLibrary {

	/**
	 * Errors from the inherited map methods name them under this namespace.
	 */
	@Override
	public String getNameSpace() {
		return "mapview";
	}
}
