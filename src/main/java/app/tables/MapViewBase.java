/*
 * Abstract map widget built on LinearLayout. It keeps layout parameters, the map type, touch
 * state, listeners and the lists of markers, overlays and polygons, and leaves every map-engine
 * operation to abstract methods that subclasses implement. Callers set sizes and options here, and
 * methods such as setOverlays, showItem and updateAllTables call those abstract steps in a fixed
 * order. Source tables get default sourceType and anchor entries before use. Address geocoding
 * runs on a worker thread and hands its result back on the UI thread, and MapItem holds per-item
 * icons, tables, marker and views.
 */
package app.tables;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class MapViewBase extends LinearLayout implements Measurable2, ScrollBase {
	/**
	 * Map type flags are single bits so they can be combined with OR, as in
	 * FLAG_SATELLITE_TRAFFIC, which is 2 | 4 = 6.
	 */
	public static final int FLAG_NORMAL = 1;
	public static final int FLAG_SATELLITE = 2;
	public static final int FLAG_TRAFFIC = 4;
	public static final int FLAG_SATELLITE_TRAFFIC = FLAG_SATELLITE
			| FLAG_TRAFFIC;

	public static final String MAP_TAG = "KonyMap";

	public Context appContext;
	public int zoomLevel;
	public int mapType;
	/**
	 * The params object that applyLayoutParams installs. setHeight, setWidth, setMatchWidth and
	 * setPadding change it in place, while setFullScreen(true) replaces it with a new object.
	 */
	public LinearLayout.LayoutParams layoutParams;
	public boolean touchEnabled;
	public boolean fullScreen;
	public PropertyCallback mapEventHandler;
	/**
	 * Static, so one value is shared by every map instance; it starts at -1.
	 */
	public static int pendingRequestId = -1;
	/**
	 * Null until setPadding runs, then holds the first four array entries as left, top, right,
	 * bottom.
	 */
	public Rect padding;
	public String mapId;
	public int numericId;

	public String sourceString;
	public LuaTable sourceTable;

	public MarkerClickListener markerClickListener;
	public GeocodeListener geocodeListener;
	public InfoViewProvider infoViewProvider;
	public ErrorListener errorListener;
	public ResultListener resultListener;
	public RefreshListener refreshListener;

	/**
	 * The constructor creates all three lists empty, and setOverlays puts an empty list in place
	 * of a null one.
	 */
	public ArrayList<MapItem> overlays;
	public ArrayList<MapItem> markers;
	public ArrayList<MapItem> polygons;

	/**
	 * Values for a source table's sourceType entry; SOURCE_TYPE_DEFAULT is filled in when the
	 * entry is absent.
	 */
	public static int SOURCE_TYPE_DEFAULT = 0;
	public static int SOURCE_TYPE_PIN = 1;
	public static int SOURCE_TYPE_ROUTE = 2;
	public static int SOURCE_TYPE_RADIUS = 3;

	/**
	 * Anchor codes for a source table's anchor entry; ANCHOR_ALIGNED (6) is filled in when the
	 * entry is absent.
	 */
	public static int ANCHOR_CENTER = 0;
	public static int ANCHOR_TOP = 1;
	public static int ANCHOR_DEFAULT = 2;
	public static int ANCHOR_MIDDLE = 3;
	public static int ANCHOR_BOTTOM_LEFT = 4;
	public static int ANCHOR_BOTTOM = 5;
	public static int ANCHOR_ALIGNED = 6;
	public static int ANCHOR_STRETCH = 7;
	public static int ANCHOR_FILL = 8;

	public ItemClickListener itemClickListener;

	/**
	 * setMapTypeByName compares the given name against NORMAL_TYPE, SATELLITE_TYPE and
	 * TRAFFIC_TYPE.
	 */
	public final String NORMAL_TYPE = "Normal";
	public final String SATELLITE_TYPE = "Satellite";
	public final String STREET_TYPE = "Street";
	public final String TRAFFIC_TYPE = "Traffic";
	public String DEFAULT_COLOR = "FF0000FF";
	public String DEFAULT_STROKE_WIDTH = "3";

	public interface ItemClickListener {
		void onItemClick(MapItem mapItem);
	}

	/**
	 * Key names for reading item tables; they are not final so the static block can switch some of
	 * them to camel case.
	 */
	public static String ID_KEY = "id";
	public static String START_LOCATION_KEY = "startlocation";
	public static String END_LOCATION_KEY = "endlocation";
	public static String POINTS_KEY = "locations";
	public static String STYLE_KEY = "polylineconfig";
	public static String COLOR_KEY = "linecolor";
	public static String WIDTH_KEY = "linewidth";

	// polygon keys
	public static String POLYGON_STYLE_KEY = "polygonConfig";
	public static String CIRCLE_STYLE_KEY = "circleConfig";
	public static String HOLES_KEY = "innerPolygons";
	public static String CENTER_KEY = "centerLocation";
	public static String RADIUS_KEY = "radius";

	public static String FIT_BOUNDS_KEY = "navigateAndZoom";

	public static String FILL_COLOR_KEY = "fillColor";

	public static String SOURCE_KEY = "source";
	public static String TYPE_KEY = "sourceType";
	public static String ANCHOR_KEY = "anchor";

	static {
		// camel-case keys when the runtime asks for them
		if (KonyMain.isCamelCaseKeys()) {
			// The block runs once, when the class is initialised, so the runtime setting is read a
			// single time. Only these five keys change, because the polygon and circle keys are
			// already camel case.
			START_LOCATION_KEY = "startLocation";
			END_LOCATION_KEY = "endLocation";
			STYLE_KEY = "polylineConfig";
			COLOR_KEY = "lineColor";
			WIDTH_KEY = "lineWidth";
		}
	}

	/**
	 * Polyline tables keyed by id, replayed by updateAllTables; being a Hashtable, it rejects a
	 * null key or value.
	 */
	public Hashtable<String, LuaTable> polylineTables = new Hashtable<String, LuaTable>();
	/**
	 * Boxed, and set to false by the constructor, so it is null only if setMapReady is passed
	 * null.
	 */
	public Boolean mapReady;

	public MapViewBase(Context context) {

		super(context);
		// A new map has no items, touch enabled, zoom 15, and wraps its content until a size
		// setter changes the params.
		this.zoomLevel = 15;
		this.mapType = FLAG_NORMAL;
		this.touchEnabled = true;
		this.fullScreen = false;
		this.mapEventHandler = null;
		this.padding = null;
		this.mapId = null;
		this.numericId = 0;
		this.overlays = new ArrayList<MapItem>();
		this.markers = new ArrayList<MapItem>();
		this.polygons = new ArrayList<MapItem>();
		this.mapReady = false;
		this.appContext = context;
		this.layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void applyLayoutParams() {
		setLayoutParams(this.layoutParams);
	}

	/** Lays the map out again: in a flex container, in the params that its parent gave it. */
	public void refreshLayout() {
		// Inside a FlexLayout only a new layout pass is requested; anywhere else the view's own
		// layoutParams field is set again, so earlier size changes take effect.
		if (getParent() instanceof FlexLayout) {
			requestLayout();
		} else {
			applyLayoutParams();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void onStateChanged(Boolean enabled) {
	}

	public void setOverlays(ArrayList<MapItem> overlays,
			Boolean trafficEnabled) {
		// The info windows close and the markers leave the map before overlays is replaced, so
		// both still see the previous list.
		handleTouch(null);
		clearOverlays();
		// A null list becomes an empty one so later code can iterate without a check; a non-null
		// list is kept as given.
		if (overlays == null) {
			this.overlays = new ArrayList<MapItem>();
		} else {
			this.overlays = overlays;
		}
		refreshMarkers(trafficEnabled);
	}

	public abstract View createMapView();

	public void setVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden map takes no space in the layout.
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setViewVisibility(int visibility) {
		setVisibility(visibility);
	}

	public abstract void setZoom(float zoom);

	public void setHeight(int height) {
		layoutParams.height = height;
		// The field changes at once, but the params are applied in a later message on the UI
		// thread, after the current work finishes.
		post(new Runnable() {
			public void run() {
				applyLayoutParams();
			}
		});

	}

	public void setMatchWidth(boolean matchWidth) {
		// Only the field changes; the new width takes effect at the next applyLayoutParams or
		// refreshLayout.
		layoutParams.width = (matchWidth) ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
	}

	public void setSource(Object source) {
		// A table is kept and given defaults; any other value is kept as its string form and the
		// table is cleared, so sourceTable and sourceString are never set together by this method.
		if (source instanceof LuaTable) {
			applySourceTable((LuaTable) source);
		} else {
			sourceTable = null;
			sourceString = source.toString();
		}
	}

	private void applySourceTable(LuaTable sourceTable) {
		this.sourceTable = sourceTable;
		sourceString = null;
		// Defaults are added only when the table has a source entry, and a sourceType or anchor
		// already present is left alone. Example: a table holding only source gains sourceType 0
		// and anchor 6, both stored as doubles.
		if (this.sourceTable != null
				&& this.sourceTable.map.containsKey("source")) {
			if (!this.sourceTable.map.containsKey("sourceType")) {
				this.sourceTable.setTable("sourceType",
						(double) SOURCE_TYPE_DEFAULT);
			}
			if (!this.sourceTable.map.containsKey("anchor")) {
				this.sourceTable.setTable("anchor", (double) ANCHOR_ALIGNED);
			}
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public abstract void setAnchorType(int anchor);

	public abstract int getZoomLevel();

	public abstract LuaTable getMapOptions();

	public abstract void applyMapType(int type);

	public void setMapTypeByName(String type) {
		// Starts at -1, which is what applyMapType receives for any name other than Normal,
		// Satellite or Traffic, including null. Traffic maps to the combined flag 6, not to
		// FLAG_TRAFFIC alone.
		int mapType = -1;
		if (NORMAL_TYPE.equals(type)) {
			mapType = FLAG_NORMAL;
		} else if (SATELLITE_TYPE.equals(type)) {
			mapType = FLAG_SATELLITE;
		} else if (TRAFFIC_TYPE.equals(type)) {
			mapType = FLAG_SATELLITE_TRAFFIC;
		}
		applyMapType(mapType);
	}

	public abstract void setMyLocationEnabled(boolean enableLocation);

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		// Full screen swaps in a new MATCH_PARENT params object, so earlier settings on the old
		// object are dropped. Leaving full screen only sets the height to three quarters of the
		// display: 1920 gives (1920 * 3) / 4 = 1440. The width is kept, so it stays MATCH_PARENT
		// after a full-screen spell. Neither case applies the params.
		if (this.fullScreen) {
			this.layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			int windowHeight = KonyMain.getActContext().getDisplayHeight();
			this.layoutParams.height = (windowHeight * 3) / 4;
		}
	}

	public void geocodeAddress(final String address) {
		// A null address clears the overlays through setOverlays instead of geocoding.
		if (address == null) {
			setOverlays(null, true);
			return;
		}
		// Geocoder lookups block, so the lookup runs on a new thread; every call with a non-null
		// address starts its own thread.
		Thread googlemapsthread = new Thread(new Runnable() {

			public void run() {

				Geocoder geocoder = new Geocoder(KonyMain.getActContext());

				List<Address> list = null;
				// An IOException leaves list null, so nothing is delivered and the listener is not
				// called for this request.
				try {
					list = geocoder.getFromLocationName(address, 1);
				} catch (IOException e) {

				}
				// Only one match is requested, and only the first is used.
				if (list != null && list.size() > 0) {
					Address loc = list.get(0);
					StringBuffer str = new StringBuffer();
					int maxaL = loc.getMaxAddressLineIndex();
					// The max index is inclusive, and each line gets a trailing " \n", so lines A
					// and B give "A \nB \n". With no lines the index is -1 and desc is empty.
					for (int i = 0; i <= maxaL; i++) {
						str.append(loc.getAddressLine(i)).append(" \n");
					}

					final LuaTable results = new LuaTable();
					LuaTable locTable = new LuaTable();
					// Coordinates are narrowed to float; the result is a list table holding this
					// one location table.
					locTable.setTable("lat", (float) loc.getLatitude());
					locTable.setTable("lon", (float) loc.getLongitude());
					locTable.setTable("name", loc.getLocality());
					locTable.setTable("desc", str.toString());
					locTable.setTable("showcallout", true);
					locTable.setTable("addressFromLocationName", address);
					results.add(locTable);
					// The listener is read on the UI thread when the result arrives, so one set
					// after the request started still receives it, and a null one drops it.
					KonyMain.postToUi(new Runnable() {

						@Override
						public void run() {
							if (geocodeListener != null) {
								geocodeListener.onGeocoded(results);
							}
						}
					});
				}
			}
		});
		googlemapsthread.start();
	}

	public void setPadding(int[] values) {
		// values needs at least four entries. The shared layoutParams object is changed in place
		// by InsetsHelper and then applied.
		padding = new Rect();
		padding.left = values[0];
		padding.top = values[1];
		padding.right = values[2];
		padding.bottom = values[3];
		LinearLayout.LayoutParams params = this.layoutParams;
		InsetsHelper.applyInsets(values, this, params);
		setLayoutParams(params);
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
		// With reapplyLayoutParams set, the runtime supplies the id for this name; otherwise it is
		// the absolute hash of the name, so equal names give equal view ids.
		if (KonyMain.reapplyLayoutParams) {
			this.numericId = KonyMain.getViewId(this.mapId);
		} else {
			this.numericId = Math.abs(mapId.hashCode());
		}
		setId(this.numericId);
	}

	public void setGeocodeListener(GeocodeListener geocodeListener) {
		this.geocodeListener = geocodeListener;

	}

	public void setMarkerClickListener(MarkerClickListener markerClickListener) {
		this.markerClickListener = markerClickListener;

	}

	public void setInfoViewProvider(InfoViewProvider infoViewProvider) {
		this.infoViewProvider = infoViewProvider;

	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;

	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;

	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	public abstract void addItem(MapItem pendingItem);

	public abstract void selectItem(int index, boolean animateCamera);

	public void showItem(MapItem mapItem, boolean move, boolean highlight) {
		// A null item is ignored. Moving or highlighting adds a marker, then selects the last
		// index of overlays, with move deciding whether the camera animates; otherwise the item
		// goes through addItem.
		if (mapItem != null) {
			if (move || highlight) {
				addMarker(mapItem);
				selectItem(this.overlays.size() - 1, move);
			} else {
				addItem(mapItem);
			}
		}
	}

	public abstract void addTableItem(LuaTable item, Boolean moveMap);

	public abstract void removeItemByKey(String value);

	public abstract void clearItems();

	public abstract void removeItem(MapItem pendingItem);

	public abstract void clearMarkers();

	public abstract boolean handleTouch(MotionEvent ev);

	public abstract void animateCamera();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A disabled map consumes every touch and key event by returning true, so neither it nor
		// its children handle them.
		if (isEnabled()) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isEnabled()) {
			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}

	public void updateAllTables() {
		// Hashtable enumeration order is not defined, but only the last table enumerated gets
		// moveMap true, so the camera moves once, after all tables are added. A single table gets
		// true, and an empty map does nothing.
		Enumeration<String> keys = polylineTables.keys();
		while (keys.hasMoreElements()) {
			String id = keys.nextElement();
			LuaTable table = (LuaTable) polylineTables.get(id);
			Boolean moveMap = !keys.hasMoreElements();
			addTableItem(table, moveMap);
		}

	}

	public void setWidth(int width) {
		layoutParams.width = width;

		post(new Runnable() {
			public void run() {
				applyLayoutParams();
			}
		});
	}

	public void setMapReady(Boolean isReady) {
		mapReady = isReady;

	}

	public static Boolean hasApiKey() {
		// True only when the manifest's application meta-data holds a String under the maps API
		// key name. Any exception, such as an unknown package or a non-String value, gives false.
		Boolean hasApiKey = false;
		try {
			Context c = KonyMain.getAppContext();
			String apiKey = null;
			ApplicationInfo ai = null;
			ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				apiKey = (String) ai.metaData.get("com.google.android.maps.v2.API_KEY");
			}

			if (apiKey != null) {
				hasApiKey = true;

			}
		} catch (Exception exception) {
		}
		return hasApiKey;
	}

	public long getWidthValue() {
		// Both sizes come from ConfigReader, not from the view's current size.
		return ConfigReader.getLong("MapWidth");
	}

	public long getHeightValue() {
		return ConfigReader.getLong("MapHeight");
	}

	public void setEventHandler(PropertyCallback eventHandler2) {
		this.mapEventHandler = eventHandler2;
	}

	/**
	 * An inner class, so each item needs a map instance and shares its constants; a new item
	 * starts hidden, with showOnLoad true.
	 */
	public class MapItem {
		public String key;
		public float latitude;
		public float longitude;
		public String title;
		public String iconRef = null;
		public LuaTable itemTable = null;
		public String iconValue = null;
		public LuaTable detailTable = null;
		public String snippet;
		public boolean draggable;
		public boolean visible;
		public boolean showOnLoad;
		/** A one-time request to open the info window, which the window adapter resets. */
		public boolean infoOpen;
		public View contentView;
		public Hashtable iconSource;
		private String tag = null;
		private Marker marker;
		private LuaTable dataTable;
		private View iconView;
		private boolean contentShown;
		private boolean active = false;

		public MapItem(String id, float latitude, float longitude,
				String title, String snippet, boolean draggable,
				Hashtable iconSource) {
			super();
			this.key = id;
			this.latitude = latitude;
			this.longitude = longitude;
			this.title = title;
			this.snippet = snippet;
			this.draggable = draggable;
			this.showOnLoad = true;
			this.contentView = null;
			this.iconSource = iconSource;
			this.visible = false;
		}

		public void setIconRef(Object value) {
			// Null or Lua nil leaves the current icon untouched. A table sets itemTable and clears
			// iconRef; any other value sets iconRef from its string and clears itemTable, storing
			// a blank string as null. A table without a source entry therefore leaves both null.
			if (value == null || value == LuaNil.nil) {
				return;
			}
			if (value instanceof LuaTable) {
				this.itemTable = (LuaTable) value;
				applyAddressSource(this.itemTable);
				this.iconRef = null;
			} else {
				this.itemTable = null;
				this.iconRef = value.toString();
				if (this.iconRef.trim().equals("")) {
					this.iconRef = null;
				}
			}
		}

		/**
		 * This clears itemTable when it is called for the icon table and that table has no
		 * "source" key. A detail table without one leaves itemTable as it is, and detailTable
		 * keeps the table.
		 */
		private void applyAddressSource(LuaTable addressTable) {
			if (addressTable != null
					&& addressTable.map.containsKey("source")) {
				if (!addressTable.map.containsKey("sourceType")) {
					addressTable.setTable("sourceType",
							(double) SOURCE_TYPE_DEFAULT);
				}
				if (!addressTable.map.containsKey("anchor")) {
					addressTable.setTable("anchor", (double) ANCHOR_ALIGNED);
				}
			} else if (addressTable == this.itemTable) {
				this.itemTable = null;
			}
		}

		public void setIconValue(Object value) {
			// Same rules as setIconRef, applied to detailTable and iconValue.
			if (value == null || value == LuaNil.nil) {
				return;
			}
			if (value instanceof LuaTable) {
				this.detailTable = (LuaTable) value;
				// Shares the icon defaulting logic for the detail table.
				applyAddressSource(this.detailTable);
				this.iconValue = null;
			} else {
				this.detailTable = null;
				this.iconValue = value.toString();
				if (this.iconValue.trim().equals("")) {
					this.iconValue = null;
				}
			}
		}

		public void setShowCallout(boolean showCallout) {
			this.showOnLoad = showCallout;
		}

		public Marker getMarker() {
			return this.marker;
		}

		public void setMarker(Marker marker) {
			this.marker = marker;
		}

		public View getIconView() {
			return this.iconView;
		}

		public View getContentView() {
			return this.contentView;
		}

		public void setIconView(View iconView) {
			this.iconView = iconView;
		}

		public void setContentView(View contentView) {
			this.contentView = contentView;
		}

		public boolean isContentShown() {
			return this.contentShown;
		}

		public void setContentShown(boolean contentShown) {
			this.contentShown = contentShown;
		}

		public String getTag() {
			return this.tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		/** The item's table as the app gave it. */
		public LuaTable getDataTable() {
			return this.dataTable;
		}

		public void setDataTable(LuaTable dataTable) {
			this.dataTable = dataTable;
		}

		/** Whether the item is active (its callout is to show), as refreshMarkers records it. */
		public boolean isPending() {
			return this.active;
		}

		/**
		 * This is the flag that isPending returns.
		 */
		public void setActive(boolean active) {
			this.active = active;
		}
	}

	/**
	 * Of the listener interfaces, only GeocodeListener is invoked in this class, from
	 * geocodeAddress.
	 */
	public interface MarkerClickListener {
		void onMarkerClick(MapItem mapItem);
	}

	public interface GeocodeListener {
		void onGeocoded(LuaTable luaTable);
	}

	public interface ErrorListener {
		void onMapClick(LuaTable table);
	}

	public interface ResultListener {
		void onBoundsChanged(LuaTable table);
	}

	public interface RefreshListener {
		void onMapLoaded();
	}

	public interface InfoViewProvider {
		View createInfoView(Hashtable properties);
	}

	/**
	 * The hooks onTableBound, onTableUnbound, onSourceChanged and onIdChanged do nothing in the
	 * base class.
	 */
	public void onTableBound(LuaTable luaTable) {

	}

	public void onTableUnbound(LuaTable luaTable) {

	}

	public interface NavigationListener {
		void onMapCreated();
	}

	public NavigationListener navigationListener;

	public void setNavigationListenerHolder(NavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	public void onSourceChanged(String source) {

	}

	public void onIdChanged(String id) {

	}

	public abstract void setInfoTitle(String title);

	public abstract void removeMarker(MapItem item);

	public abstract void addMarker(MapItem item);

	public abstract void refreshMarkers(Boolean moveToFirst);

	public abstract void refreshMarkers(boolean show, String key);

	public abstract void updateCameraState();

	public abstract void removeCircleByKey(String key);

	public abstract void clearOverlays();

	public abstract void clearMarkerOverlays();

	public abstract void removeMapFragment();

	public abstract void replaceMarker(MapItem item);

	public abstract void addTableItemMarker(MapItem item);

	public abstract void addPolygon(MapItem item);

	public abstract void removePolygon(MapItem item);

	public abstract void refreshPolygons();

}
