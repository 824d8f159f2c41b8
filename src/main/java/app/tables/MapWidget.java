/*
 * Builds the map view once, connects its pin, map and callout clicks to the script's callbacks,
 * and carries out the pin, line, area and circle calls of the map library. buildView must run
 * first because it sets mapView. Until then the pin, line, area and circle methods do nothing and
 * getBounds returns an empty table, so only locationData brings pins at build time. itemOf turns a
 * pin table into the view's MapItem and is shared by adding, updating, navigating and dismissing.
 * cleanup drops the view and marks it unbuilt, so a new one is built next time.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The map widget (the library's Map), whose view is a MapView (MapViewBase over Google Maps, its
 * map in a MapHostFragment). Its properties: "locationData", the pins (tables of id, lat, lon,
 * name, desc, image, showCallout); "zoomLevel"; and the callbacks "onPinClick(map, pin)" (a pin is
 * clicked), "onClick(map, location)" (the map elsewhere) and "onSelection(map, pin)" (a pin's
 * callout is confirmed), run through the UI handler. A box that holds one keeps its parents from
 * intercepting the touches while the map takes them (getInterceptTouches). MapLibrary
 * (kony.ui.Map) calls its methods.
 */
public class MapWidget extends LuaWidget implements PropertyCallback {

	/** The map's zoom level, which the map keeps as its camera moves. */
	public static final String ZOOM_LEVEL_KEY = "zoomLevel";
	/** A pin's flag: its callout shows (set false when no view is given for it). */
	public static final String INFO_VIEW_SHOWN_KEY = "showCallout";
	/**
	 * post looks each callback up under its key when the event happens, so a callback set after
	 * the build still runs.
	 */
	public static final String KEY_LOCATION_DATA = "locationData";
	public static final String KEY_ON_PIN_CLICK = "onPinClick";
	public static final String KEY_ON_CLICK = "onClick";
	public static final String KEY_ON_SELECTION = "onSelection";

	/** Set while the map takes the touches that move over it. */
	protected boolean interceptTouches;

	/** The map's view, built by getWidget. */
	private transient MapView mapView;

	/** A map of the constructor's one table. */
	public MapWidget(LuaTable main) {
		super(main, null);
	}

	/** A map of the constructor's main, layout and platform tables. */
	public MapWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	/** True while the map takes the touches that move over it. */
	public boolean getInterceptTouches() {
		return interceptTouches;
	}

	@Override
	protected View buildView(Context context) {
		final MapView view = new MapView(context);
		mapView = view;
		// An unnamed map still gets an id, made of "map" and the object's identity hash.
		view.setMapId(getID() != null ? getID() : "map" + System.identityHashCode(this));
		view.setMatchWidth(true);
		view.setFullScreen(false);
		view.applyLayoutParams();
		Object zoom = CommonUtil.coerceValue(getTable(ZOOM_LEVEL_KEY), 1);
		// Only a Double result sets the anchor, truncated, so 12.7 gives 12; a missing or
		// non-numeric zoom leaves the view's default.
		if (zoom instanceof Double) {
			view.setAnchorType(((Double) zoom).intValue());
		}
		// The widget is the view's PropertyCallback, so values the view reports reach the widget's
		// table through onPropertySet.
		view.setEventHandler(this);
		// No custom callout view is ever supplied, because the provider always returns null.
		view.setInfoViewProvider(new MapViewBase.InfoViewProvider() {
			public View createInfoView(Hashtable properties) {
				return null;
			}
		});
		view.setMarkerClickListener(new MapViewBase.MarkerClickListener() {
			public void onMarkerClick(MapViewBase.MapItem item) {
				// The pin's own script table, which itemOf attached with setDataTable, is what the
				// callback receives.
				post(KEY_ON_PIN_CLICK, item.getDataTable());
			}
		});
		view.setItemClickListener(new MapViewBase.ItemClickListener() {
			public void onItemClick(MapViewBase.MapItem item) {
				// A null item posts no pin, and post then passes an empty argument list.
				post(KEY_ON_SELECTION, item == null ? null : item.getDataTable());
			}
		});
		view.setErrorListener(new MapViewBase.ErrorListener() {
			// The location table of a click elsewhere on the map goes to onClick.
			public void onMapClick(LuaTable location) {
				post(KEY_ON_CLICK, location);
			}
		});
		// Lines added before the map existed are drawn once it does.
		view.setNavigationListenerHolder(new MapViewBase.NavigationListener() {
			public void onMapCreated() {
				view.updateAllTables();
			}
		});
		// The map's fragment goes into the view once the view is in the screen's tree.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				view.createMapView();
			}

			public void onViewDetachedFromWindow(View v) {
			}
		});
		// Pins are added only after mapView and the listeners are set, because addPin goes through
		// itemOf, which needs mapView; a locationData that is not a table adds none.
		Object pins = getTable(KEY_LOCATION_DATA);
		if (pins instanceof LuaTable) {
			addPins((LuaTable) pins);
		}
		// The flag is set only when a view is built, so a map that was never built does not take
		// touches from its parents.
		interceptTouches = true;
		return view;
	}

	/** Runs the callback under key with the map and arg (when a table), as the widgets post their events. */
	private void post(String key, Object arg) {
		postEvent(getTable(key), arg instanceof LuaTable ? new Object[] {arg} : new Object[0]);
	}

	/** The map's camera keeps the zoom level in the widget's table. */
	public void onPropertySet(String key, Object val) {
		super.setTable(key, val);
	}

	private static String text(Object value) {
		// Null and nil become null and anything else its string, so a numeric id of 5.0 becomes
		// "5.0".
		return value == null || value == LuaNil.nil ? null : value.toString();
	}

	/** The map's item of a pin's table; null for a pin without its coordinates. */
	private MapViewBase.MapItem itemOf(LuaTable pin) {
		Object lat = CommonUtil.coerceValue(pin.getTable("lat"), 1);
		Object lon = CommonUtil.coerceValue(pin.getTable("lon"), 1);
		// Either coordinate missing, or no view yet, gives no item, and callers then skip the pin.
		if (mapView == null || lat == null || lon == null) {
			return null;
		}
		// Id, name and desc go through text, so nil becomes null; lat and lon are narrowed to
		// float, which keeps about seven significant digits.
		MapViewBase.MapItem item = mapView.new MapItem(text(pin.getTable(MapViewBase.ID_KEY)),
				((Double) lat).floatValue(), ((Double) lon).floatValue(), text(pin.getTable("name")),
				text(pin.getTable("desc")), false, pin.map);
		item.visible = true;
		item.setIconRef(pin.getTable("image"));
		// The callout shows unless showCallout is exactly Boolean.FALSE; nil, true or any other
		// value keeps it.
		item.setShowCallout(pin.getTable(INFO_VIEW_SHOWN_KEY) != Boolean.FALSE);
		// Keeping the pin table lets the click listeners hand the script its own table back.
		item.setDataTable(pin);
		return item;
	}

	/** Moves to the pin at index, showing its callout when showCallout is true. */
	public void navigateTo(int index, boolean showCallout) {
		if (mapView != null) {
			mapView.selectItem(index, showCallout);
		}
	}

	/** Moves to the location; with dropPin or showCallout a pin is dropped there (and selected). */
	public void navigateToLocation(LuaTable location, boolean dropPin, boolean showCallout) {
		if (mapView != null) {
			// The location becomes an item through itemOf, so a location without lat or lon passes
			// null to showItem.
			mapView.showItem(itemOf(location), dropPin, showCallout);
		}
	}

	public void addPolyline(LuaTable polyline) {
		if (mapView != null) {
			// The camera fits the line unless the table's fit-bounds entry is exactly
			// Boolean.FALSE.
			mapView.addTableItem(polyline, polyline.getTable(MapViewBase.FIT_BOUNDS_KEY) != Boolean.FALSE);
		}
	}

	public void removePolyline(String id) {
		if (mapView != null) {
			// Both the stored table and the drawn item are dropped under the same id.
			mapView.polylineTables.remove(id);
			mapView.removeItemByKey(id);
		}
	}

	/** Closes the callout of the pin at location, or every callout when location is null. */
	public void dismissCallout(LuaTable location) {
		if (mapView != null) {
			mapView.removeItem(location == null ? null : itemOf(location));
		}
	}

	/** The camera's centre, corners and spans; empty until the map has moved once. */
	public LuaTable getBounds() {
		return mapView == null ? new LuaTable() : mapView.getMapOptions();
	}

	/** Takes every pin, line, area and circle off the map. */
	public void clear() {
		if (mapView != null) {
			// clearItems runs first, and then each collection the view keeps is emptied in turn.
			mapView.clearItems();
			mapView.overlays.clear();
			mapView.markers.clear();
			mapView.polygons.clear();
			mapView.polylineTables.clear();
			mapView.polylines.clear();
			mapView.polygons2.clear();
			mapView.circles.clear();
		}
	}

	public void addPolygon(LuaTable polygon) {
		if (mapView != null) {
			mapView.onTableBound(polygon);
		}
	}

	public void removePolygon(String id) {
		if (mapView != null) {
			mapView.onSourceChanged(id);
		}
	}

	public void addCircle(LuaTable circle) {
		if (mapView != null) {
			mapView.onTableUnbound(circle);
		}
	}

	public void removeCircle(String id) {
		if (mapView != null) {
			mapView.removeCircleByKey(id);
		}
	}

	public void addPin(LuaTable pin) {
		// A pin without coordinates, or one added before the view exists, is dropped and not kept
		// for later.
		MapViewBase.MapItem item = itemOf(pin);
		if (item != null) {
			mapView.addMarker(item);
		}
	}

	public void addPins(LuaTable pins) {
		// Only the list part of the table is read, so entries under other keys are ignored, and
		// entries that are not tables are skipped.
		for (Object pin : pins.list) {
			if (pin instanceof LuaTable) {
				addPin((LuaTable) pin);
			}
		}
	}

	public void removePin(LuaTable pin) {
		// A pin is identified by its id alone; a pin without an id is ignored.
		String id = text(pin.getTable(MapViewBase.ID_KEY));
		if (mapView != null && id != null) {
			mapView.setInfoTitle(id);
		}
	}

	public void removePins(LuaTable pins) {
		for (Object pin : pins.list) {
			if (pin instanceof LuaTable) {
				removePin((LuaTable) pin);
			}
		}
	}

	/** The pin of the same id takes the pin's place. */
	public void updatePin(LuaTable pin) {
		MapViewBase.MapItem item = itemOf(pin);
		// An item whose key is null is not passed on.
		if (item != null && item.key != null) {
			mapView.replaceMarker(item);
		}
	}

	public void updatePins(LuaTable pins) {
		for (Object pin : pins.list) {
			if (pin instanceof LuaTable) {
				updatePin((LuaTable) pin);
			}
		}
	}

	/** Shows or hides the callout of the pin of that id (the map toggles callouts when interactive). */
	public void setCalloutVisibility(Boolean visible, LuaTable pin) {
		String id = text(pin.getTable(MapViewBase.ID_KEY));
		if (mapView != null && id != null) {
			// visible is unboxed, so a null value throws a NullPointerException.
			mapView.refreshMarkers(visible.booleanValue(), id);
		}
	}

	@Override
	public String getType() {
		return "Map";
	}

	@Override
	public void cleanup() {
		if (mapView != null) {
			// The fragment is removed before the reference is dropped, and VIEW_NOT_BUILT makes
			// the next getWidget build a new view.
			mapView.removeMapFragment();
		}
		mapView = null;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
