/*
 * Bridges script calls on a map widget to MapWidget methods. methodIds maps each name in
 * methodNames to an index, and both execute and dispatch compare the incoming id against those
 * entries. getBounds and setCalloutVisibility are dispatched on the calling thread. Every other
 * method is posted to the UI thread and the caller gets null at once, so argument errors in those
 * methods are raised later on the UI thread, not to the script. Every branch casts args[0] to
 * MapWidget and reports bad arguments as a LuaError with code 11001.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

public class MapLibrary implements Library {

	public static final String libName = "JSMapLib";
	/**
	 * Built per instance while fields are initialised, passing this instance so the indexes come
	 * from its own method list.
	 */
	private HashMap<String, Integer> methodIds = CommonUtil.mapMethodIndexes(this);

	@Override
	public String getNameSpace() {
		return "kony.ui.Map";
	}

	/**
	 * the names.
	 */
	public static final String[] methodNames = { "navigateTo",
		"navigateToLocation", "addPolyline", "removePolyline","dismissCallout","getBounds", "clear", "addPolygon", "removePolygon", "addCircle", "removeCircle", "addPin", "addPins", "removePin", "removePins", "updatePin", "updatePins","setCalloutVisibility"};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.libintf.Library#getMethods()
	 */
	public String[] getMethods() {
		return methodNames;
	}

	/*
	 * getBounds and setCalloutVisibility run synchronously and return a result;
	 * every other method is posted to the UI thread and returns null.
	 */
	public final Object[] execute(final int id, final Object[] args) {
		if (id == methodIds.get("getBounds")||id == methodIds.get("setCalloutVisibility")) {
			return dispatch(id, args);
		}
		else{
			KonyMain.postToUi(new Runnable() {

			@Override
			public void run() {
				// The result is discarded, since the caller has already returned null.
				dispatch(id, args);

			}
		});
		}
		return null;
	}

	private Object[] dispatch(int id, Object[] args) {

		Object params[] = null;
		if (id == methodIds.get("navigateTo")) {
			// Requires exactly three arguments: the widget, a zoom level and an animated flag.
			if (args == null || args.length != 3) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method",
						11001);			
			}
			// Cast to Double and truncated by intValue, so a coerced 12.7 gives zoom level 12.
			int zoomLevel = ((Double) CommonUtil.coerceValue(args[1],
					1)).intValue();
			boolean animated = ((Boolean) CommonUtil.coerceValue(args[2],
					0)).booleanValue();
			MapWidget widget = (MapWidget) args[0];
			widget.navigateTo(zoomLevel, animated);
		} else if (id == methodIds.get("navigateToLocation")) {
			// Requires exactly four arguments. The location table in args[1] is cast and passed on
			// without further checks.
			if (args == null || args.length != 4) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method",
						11001);
			}
			boolean panToLocationOnly = ((Boolean) CommonUtil.coerceValue(
					args[2], 0)).booleanValue();
			boolean animated = ((Boolean) CommonUtil.coerceValue(args[3],
					0)).booleanValue();
			MapWidget widget = (MapWidget) args[0];
			widget.navigateToLocation((LuaTable) args[1], panToLocationOnly,
					animated);

		} else if (id == methodIds.get("addPolyline")) {
			// Requires exactly two arguments; the polyline table is not type-checked before the
			// cast.
			if (args == null || args.length !=2) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.addPolyline((LuaTable) args[1]);			

		} else if (id == methodIds.get("removePolyline")) {
			if (args == null || args.length != 2) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.removePolyline((String) args[1]);
		} else if (id == methodIds.get("dismissCallout")) {
			// One or more arguments are accepted, but the second is used only when there are
			// exactly two. With one or three arguments, null is passed and args[1] is ignored.
			if (args == null || args.length < 1) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];			
			widget.dismissCallout(args.length==2?(LuaTable)args[1]:null);
		}		
		else if (id == methodIds.get("getBounds")) {
			if (args == null || args.length < 1) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget getBounds() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];			
			// The bounds are wrapped as the single element of the result array, which is the only
			// branch that sets params.
			params=new Object[]{widget.getBounds()};
		}
		else if (id == methodIds.get("clear")) {
			if (args == null || args.length != 1) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget clear() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.clear();
		}
		else if (id == methodIds.get("addPolygon")) {
			// Needs at least two arguments with a table second; any further arguments are ignored.
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.addPolygon((LuaTable) args[1]);
		}
		else if (id == methodIds.get("removePolygon")) {
			// The identifier may be any non-nil value and is passed on as its toString form, so a
			// Double 5.0 becomes "5.0".
			if (args == null || args.length <= 1 || args[1] == null || args[1] == LuaNil.nil) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.removePolygon(args[1].toString());
		}
		else if (id == methodIds.get("addCircle")) {
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget addCircle() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.addCircle((LuaTable) args[1]);

		}
		else if (id == methodIds.get("removeCircle")) {
			if (args == null || args.length <= 1 || args[1] == null || args[1] == LuaNil.nil) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.removeCircle(args[1].toString());
		}
		else if (id == methodIds.get("addPin")) {
			// This check, used for addPin through updatePins, needs a table second argument.
			// Whether that table holds one pin or a list is left to the widget method.
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget addPin() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.addPin((LuaTable) args[1]);

		}
		else if (id == methodIds.get("addPins")) {	
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget addPins() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.addPins((LuaTable) args[1]);

		}
		else if (id == methodIds.get("removePin")) {
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget removePin() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.removePin((LuaTable) args[1]);

		}
		else if (id == methodIds.get("removePins")) {
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget removePins() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.removePins((LuaTable) args[1]);

		}
		else if (id == methodIds.get("updatePin")) {
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget updatePin() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.updatePin((LuaTable) args[1]);

		}
		else if (id == methodIds.get("updatePins")) {
			if (args == null || args.length <= 1 || !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget updatePins() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.updatePins((LuaTable) args[1]);

		}
		else if (id == methodIds.get("setCalloutVisibility")) {
			// Needs at least three arguments: the widget, a Boolean visibility flag and a table.
			if (args == null || args.length <= 2 || !(args[1] instanceof Boolean) || !(args[2] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method",
						11001);
			}
			MapWidget widget = (MapWidget) args[0];
			widget.setCalloutVisibility((Boolean)args[1],(LuaTable)args[2]);
		}
		// Null for every branch except getBounds, and for an id that matches no branch.
		return params;
	}
}
