/*
 * Shows a GoogleMap hosted in a fragment and mirrors the base class's three item lists (overlays,
 * markers, polygons) as map markers, alongside keyed polylines, polygons and circles built from
 * Lua tables. Until setGoogleMap supplies the map, most calls only record state (item lists, zoom,
 * map type, a pending center item), and initMap replays that state once the map exists. Marker
 * icons come from a precedence chain (item icon, item table, view-wide source string or table,
 * bundled file) and load either as BitmapDescriptors for the map or as BitmapDrawables for views.
 * In interactive mode, keyed markers get icons rendered from views, optionally with a custom info
 * view stacked above the icon, and marker clicks are hit-tested in screen space against those
 * views' rectangles. Camera changes refresh a CameraState snapshot that getMapOptions turns into a
 * Lua table of center, corners and spans.
 */
package app.tables;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Map widget backed by a GoogleMap.
 */
public class MapView extends MapViewBase implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraChangeListener {
    private static String mapVersionTag = "KonyMapV2";
    /**
     * Null until setGoogleMap runs, and set back to null by removeMapFragment; almost every method
     * checks it before touching the map and otherwise only records state.
     */
    public GoogleMap googleMap = null;
    /**
     * Found by the mapId tag or created in createMapView; the fit-bounds code casts it to
     * MapHostFragment to reach its rootView.
     */
    public Fragment mapFragment = null;
    /**
     * Zoom used by initMap and by every addItem recentre; setAnchorType writes it and getZoomLevel
     * refreshes it from the live camera.
     */
    public float zoomLevel2 = 1.0f;

    public boolean myLocationEnabled = false;
    /**
     * Created lazily by InfoWindowAdapter for title and snippet callouts, and dismissed by
     * clearItems, handleTouch and hideInfoWindowForItem.
     */
    private InfoDialog infoDialog = null;
    /**
     * Last value passed to onStateChanged; initMap applies it again, and the permission callback
     * reads it when the result arrives.
     */
    private boolean myLocationFlag = false;
    /**
     * When true, markers whose item has a key get view-rendered icons and optional custom info
     * views instead of the map's info windows; setInteractive rebuilds every marker when it flips.
     */
    private boolean interactive = false;
    /**
     * Stays null until the first updateCameraState call with a map present; getMapOptions returns
     * an empty table while it is null.
     */
    public CameraState cameraState = null;
    /**
     * Point that onMarkerClick tests against the screen-derived bounds of the clicked icon and of
     * its content view.
     */
    public LatLng anchorLatLng = null;

    // Persisted drawables for GoogleMap overlays.
    public Hashtable<String, Polyline> polylines = new Hashtable<String, Polyline>();
    /**
     * Keyed by the polygon id from onTableBound; adding the same id replaces and removes the
     * earlier polygon, and onSourceChanged removes by key.
     */
    public Hashtable<String, Polygon> polygons2 = new Hashtable<String, Polygon>();
    /**
     * Keyed by the circle id from onTableUnbound, with the same replace-on-duplicate rule;
     * removeCircleByKey removes by key.
     */
    public Hashtable<String, Circle> circles = new Hashtable<String, Circle>();

    // Last marker click
    private MapItem selectedItem = null;
    /**
     * Set by addItem while there is no map, so the camera can be centred on that item once initMap
     * runs; a later call overwrites it, so only the most recent request survives.
     */
    private MapItem pendingCenterItem = null;
    
    /**
     * FOCUS_AFTER_DESCENDANTS lets child views such as the map take focus before this container
     * does.
     */
    public MapView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Call once the GoogleMap is ready; everything recorded before this point is applied to the
     * map by initMap.
     */
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        initMap();
    }

    /**
     * The order matters: listeners and settings go first, then all three item lists are placed as
     * markers, and the pending centre item comes last so that its camera move overrides the one
     * made by refreshMarkers(true).
     */
    private void initMap() {
        if (googleMap != null) {
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMarkerClickListener(this);

            //apply map settings
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel2));
            applyMapType(mapType);
            // Applies the stored touchEnabled value, which setMyLocationEnabled uses for the zoom
            // controls; the location layer itself is handled by onStateChanged.
            setMyLocationEnabled(touchEnabled);
            googleMap.setInfoWindowAdapter(new InfoWindowAdapter());
            googleMap.setOnInfoWindowClickListener(this);

            //handle optional events
            googleMap.setOnCameraChangeListener(this);
            // Places every overlay item as a new marker and, because of true, centres the camera
            // on the first overlay.
            refreshMarkers(true);
            refreshPolygons();
            // Despite its name, clearMarkers places every item of the markers list as a new
            // marker.
            clearMarkers();
            refreshLayout();

            if (navigationListener != null) {
                navigationListener.onMapCreated();
            }
            
            // GoogleMap keeps a single map-loaded callback, so any fit-bounds callback set later
            // by addTableItem, onTableBound or onTableUnbound replaces this one.
            class MapLoadedCallback implements GoogleMap.OnMapLoadedCallback {
                @Override
                public void onMapLoaded() {
                    if (refreshListener != null) {
                        refreshListener.onMapLoaded();
                    }
                }
            }

            googleMap.setOnMapLoadedCallback(new MapLoadedCallback());
            // Applies the stored location flag again now that a map exists; this may start a
            // permission request.
            onStateChanged(myLocationFlag);
            // Replays a centring request that addItem deferred because there was no map at the
            // time.
            if (pendingCenterItem != null) {
                addItem(pendingCenterItem);
            }
        }
    }

    /**
     * Stores the flag first, so that a permission result arriving later uses the newest value;
     * turning the layer off never needs a permission check.
     */
    @Override
    public void onStateChanged(Boolean aboolean) {
        myLocationFlag = aboolean.booleanValue();

        if (myLocationFlag) {
            // When the check returns 50002 the layer is enabled at once; any other state starts an
            // asynchronous request.
            int mapsPermission = 192;
            int checkPermState = RuntimePermissions.checkPermission(mapsPermission);
            if (checkPermState == 50002) {
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(myLocationFlag);
                }
            } else {
                class PermissionResultCallback implements RuntimePermissions.PermissionCallback {
                    @Override
                    public void onResult(int state) {
                        // The layer is enabled only when the result state is 50002, and it then
                        // uses the flag as it stands at result time, so a disable made in between
                        // wins.
                        if (state == 50002) {
                            if (googleMap != null) {
                                googleMap.setMyLocationEnabled(isMyLocationEnabled(MapView.this));
                            }
                        }
                    }
                }

                RuntimePermissions.requestPermissionAsync(mapsPermission, new PermissionResultCallback());
            }
        } else if (googleMap != null) {
            googleMap.setMyLocationEnabled(myLocationFlag);
        }
    }

    /**
     * Does nothing without a map or with an empty overlays list; passing a null marker to
     * placeMarker makes it add a fresh marker for each item.
     */
    @Override
    public void refreshMarkers(Boolean aboolean) {
        int markersSize = overlays.size();
        if (googleMap != null && markersSize > 0) {
            for (int i = 0; i < markersSize; i++) {
                placeMarker(null, overlays.get(i));
            }

            // Only when the flag is true is the camera moved, and then it goes to the item at
            // index 0.
            if (aboolean) {
                addItem(overlays.get(0));
            }
        }
    }

    /**
     * Chooses an icon source by precedence: the item's iconRef, then its itemTable's source and
     * type, then the view-wide sourceString, then the view-wide sourceTable, then the bundled file
     * name. iconRef and sourceString keep the default type. Passing fromItem true lets non-default
     * types fall back to defaultIcon. Example: no item data and sourceString "pin.png" gives
     * loadIcon("pin.png", DEFAULT, true, forMap); if no drawable with that name exists, the map
     * gets the azure default marker.
     */
    private Object resolveDefaultIcon(MapItem item, boolean forMap) {
        if (item == null) {
            return null;
        }

        Object iconObject = null;
        int iconType = SOURCE_TYPE_DEFAULT;

        if (item.iconRef != null) {
            iconObject = item.iconRef;
        } else if (item.itemTable != null) {
            iconObject = item.itemTable.getTable(SOURCE_KEY);
            // The type entry must hold a Double; any other value, including nil, makes this cast
            // throw.
            iconType = ((Double)item.itemTable.getTable(TYPE_KEY)).intValue();
        } else if (sourceString != null) {
            iconObject = sourceString;
        } else if (sourceTable != null) {
            iconObject = sourceTable.getTable("source");
            iconType = ((Double)sourceTable.getTable(TYPE_KEY)).intValue();
        }

        if (iconObject == null) {
            iconObject = "ic_map_marker_icon.png";
        }

        return loadIcon(iconObject, iconType, true, forMap);
    }

    /**
     * Used for the icon under a custom info view: the item's iconValue comes first, then its
     * detailTable, and without either, or when the detailTable has no source, it falls back to
     * resolveDefaultIcon's chain.
     */
    private Object resolveIconFromItem(MapItem item, boolean forMap) {
        if (item == null) {
            return null;
        }

        Object iconObject = null;
        int iconType = SOURCE_TYPE_DEFAULT;

        if (item.iconValue != null) {
            iconObject = item.iconValue;
        } else if (item.detailTable == null) {
            return resolveDefaultIcon(item, forMap);
        } else {
            iconObject = item.detailTable.getTable(SOURCE_KEY);
            iconType = ((Double)item.detailTable.getTable(TYPE_KEY)).intValue();
        }

        if (iconObject == null) {
            return resolveDefaultIcon(item, forMap);
        }

        return loadIcon(iconObject, iconType, true, forMap);
    }

    /**
     * Returns a BitmapDescriptor when forMap is true and a BitmapDrawable otherwise; callers cast
     * the result to match. fromItem is true only for item-driven calls, so defaultIcon, which
     * passes false, never loops back into itself when its own source fails. A source that is null
     * or nil yields null.
     */
    private Object loadIcon(Object iconObject, int iconType, boolean fromItem, boolean forMap) {
        if (iconObject == null || iconObject == LuaNil.nil) {
            return null;
        }

        Object icon = null;

        if (iconType == SOURCE_TYPE_DEFAULT) {
            // When the app type is 3, a file with the icon's name under the AppFiles path is tried
            // before any drawable resource.
            if (KonyMain.getAppType() == 3) {
                String customResPath = AppFiles.getPathInfo().getPath();
                String iconFilePath = customResPath + "/" + iconObject.toString();
                if (new File(iconFilePath).exists()) {
                    if (!forMap) {
                        Bitmap bm = BitmapFactory.decodeFile(iconFilePath);
                        return new BitmapDrawable(getResources(), bm);
                    }

                    icon = BitmapDescriptorFactory.fromPath(iconFilePath);
                }
            }

            if (icon == null) {
                // A drawable id of 0 means there is no resource with that name, which leaves icon
                // null for the final fallback below.
                int res = KonyMain.getActContext().getDrawableId(iconObject.toString());
                if (res != 0) {
                    if (!forMap) {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
                        return new BitmapDrawable(getResources(), bm);
                    }

                    icon = BitmapDescriptorFactory.fromResource(res);
                }
            }
        } else if (iconType == SOURCE_TYPE_PIN) {
            // This type treats the source string as a full file path.
            if (new File(iconObject.toString()).exists()) {
                if (!forMap) {
                    Bitmap bm = BitmapFactory.decodeFile(iconObject.toString());
                    return new BitmapDrawable(getResources(), bm);
                }

                icon = BitmapDescriptorFactory.fromPath(iconObject.toString());
            }

            // A missing file falls back to the view-wide default icon, but only for item-driven
            // calls.
            if (icon == null && fromItem) {
                icon = defaultIcon(forMap);
            }
        } else if (iconType == SOURCE_TYPE_ROUTE) {
            // The source string is decoded by BytesCodec into encoded image bytes, decoded to a
            // bitmap and rotated by MediaUtil from the bytes' EXIF data on SDK 11 and above; any
            // exception leaves icon null so the fallbacks run.
            try {
                byte routeData[] = BytesCodec.decode((String) iconObject);
                ByteArrayInputStream is = new ByteArrayInputStream(routeData);
                Bitmap bm = BitmapFactory.decodeStream(is);
                if (KonyMain.sdkVersion >= 11 && bm != null) {
                    bm = MediaUtil.applyExifRotation(routeData, bm);
                }

                // The stream is closed only when decoding did not throw; it wraps an in-memory
                // byte array.
                is.close();

                if (bm != null) {
                    if (!forMap) {
                        return new BitmapDrawable(getResources(), bm);
                    }

                    icon = BitmapDescriptorFactory.fromBitmap(bm);
                }
            } catch (Exception e) {
                // Ignore
            }

            if (icon == null && fromItem) {
                icon = defaultIcon(forMap);
            }
        } else if (iconType == SOURCE_TYPE_RADIUS) {
            try {
                // This type expects an image object from the script that can supply a Bitmap; any
                // other object leaves icon null.
                if (iconObject instanceof KonyImage) {
                    Bitmap bm = ((KonyImage) iconObject).getBitmap();
                    if (bm != null) {
                        if (!forMap) {
                            return new BitmapDrawable(getResources(), bm);
                        }

                        icon = BitmapDescriptorFactory.fromBitmap(bm);
                    }
                }
            } catch (Exception e) {
                // Ignore
            }

            if (icon == null && fromItem) {
                icon = defaultIcon(forMap);
            }
        } else if (fromItem) {
            icon = defaultIcon(forMap);
        }

        // Last resort: the map gets the azure default marker, while a view gets the
        // custom_map_marker_icon drawable, or null when the app has no such drawable.
        if (icon == null) {
            if (forMap) {
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
            } else {
                int res = KonyMain.getAppContext().getResources().getIdentifier("custom_map_marker_icon", "drawable", KonyMain.getAppContext().getPackageName());
                if (res != 0) {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
                    return new BitmapDrawable(getResources(), bm);
                }
            }
        }

        return icon;
    }

    /**
     * Resolves only the view-wide source: sourceString, then sourceTable, then the bundled file
     * name. fromItem false stops loadIcon from calling back here.
     */
    private Object defaultIcon(boolean forMap) {
        Object iconObject = null;
        int iconType = SOURCE_TYPE_DEFAULT;

        if (this.sourceString != null) {
            iconObject = this.sourceString;
        } else if (sourceTable != null) {
            iconObject = sourceTable.getTable(SOURCE_KEY);
            iconType = ((Double)sourceTable.getTable(TYPE_KEY)).intValue();
        } else {
            iconObject = "ic_map_marker_icon.png";
        }

        return loadIcon(iconObject, iconType, false, forMap);
    }

    /**
     * Reads the anchor from the item's table, or from the view-wide sourceTable only when the item
     * has neither an itemTable nor an iconRef. It maps the anchor constant to a fractional (u, v)
     * for Marker.setAnchor, where (0, 0) is the icon's top-left and (1, 1) its bottom-right.
     * Example: ANCHOR_MIDDLE gives (0.5, 0.5), which centres the icon on the position. A missing,
     * non-numeric or unknown value returns null, so the marker keeps its current anchor.
     */
    private float[] getIconAnchor(MapItem item) {
        if (item == null) {
            return null;
        }

        float anchor[] = null;
        Object anchorObj = null;

        if (item.itemTable != null) {
            anchorObj = item.itemTable.getTable(ANCHOR_KEY);
        } else if (item.iconRef == null && sourceTable != null) {
            anchorObj = sourceTable.getTable(ANCHOR_KEY);
        }

        if (anchorObj != null) {
            int anchorType = -1;
            if (anchorObj != LuaNil.nil && anchorObj != null) {
                // coerceValue returns null when the value cannot become a number, which leaves
                // anchorType at -1, and -1 matches no constant.
                anchorObj = CommonUtil.coerceValue(anchorObj, 1);
                if (anchorObj != null) {
                    anchorType = ((Double) anchorObj).intValue();
                }
            }

            if (anchorType == ANCHOR_CENTER) {
                anchor = new float[] {0.0f, 0.0f};
            } else if (anchorType == ANCHOR_TOP) {
                anchor = new float[] {1.0f, 0.0f};
            } else if (anchorType == ANCHOR_DEFAULT) {
                anchor = new float[] {0.5f, 0.0f};
            } else if (anchorType == ANCHOR_MIDDLE) {
                anchor = new float[] {0.5f, 0.5f};
            } else if (anchorType == ANCHOR_BOTTOM_LEFT) {
                anchor = new float[] {0.0f, 1.0f};
            } else if (anchorType == ANCHOR_BOTTOM) {
                anchor = new float[] {1.0f, 1.0f};
            } else if (anchorType == ANCHOR_ALIGNED) {
                anchor = new float[] {0.5f, 1.0f};
            } else if (anchorType == ANCHOR_STRETCH) {
                anchor = new float[] {0.0f, 0.5f};
            } else if (anchorType == ANCHOR_FILL) {
                anchor = new float[] {1.0f, 0.5f};
            }
        }

        return anchor;
    }

    /**
     * Reuses the fragment already registered under mapId, so creating the view again does not add
     * a second map. Otherwise a new MapHostFragment linked back to this view is added into the
     * container with id numericId. commitAllowingStateLoss avoids the exception a plain commit
     * throws after the activity has saved its state. The GoogleMap itself arrives later through
     * setGoogleMap.
     */
    @Override
    public android.view.View createMapView() {
        FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        mapFragment = fm.findFragmentByTag(mapId);

        if (mapFragment == null) {
            // Create the map fragment
            mapFragment = new MapHostFragment();
            ((MapHostFragment) mapFragment).setMapView(this);
            fragmentTransaction.add(numericId, mapFragment, mapId);
            fragmentTransaction.commitAllowingStateLoss();
        }

        requestLayout();
        return this;
    }

    @Override
    public void setZoom(float zoomParam) {
        // Width 0 plus a weight lets a LinearLayout parent size this view from its share of the
        // weight instead of from its width.
        layoutParams.width = 0;
        layoutParams.weight = zoomParam;
    }
    
    /**
     * Zooms the live camera to the given level and stores it, so later recentres and initMap use
     * the same zoom.
     */
    @Override
    public void setAnchorType(int paramInt) {
        if (this.googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(paramInt));
        }
        
        zoomLevel2 = paramInt;
    }

    @Override
    public int getZoomLevel() {
        if (googleMap != null) {
            zoomLevel2 = googleMap.getCameraPosition().zoom;
        }

        return (int) zoomLevel2;
    }

    @Override
    public synchronized LuaTable getMapOptions() {
        LuaTable LuaTableParams = new LuaTable();
        LuaTable centerParams = new LuaTable();
        LuaTable neParams = new LuaTable();
        LuaTable swParams = new LuaTable();

        if (googleMap == null || cameraState == null) {
            return LuaTableParams;
        }

        centerParams.setTable("lat", cameraState.latitude);
        centerParams.setTable("lon", cameraState.longitude);
        LuaTableParams.setTable("center", centerParams);

        // Add bounds
        VisibleRegion visibleRegion = cameraState.projection.getVisibleRegion();
        LatLngBounds bounds = visibleRegion.latLngBounds;
        LatLng neLatLng = bounds.northeast;
        LatLng swLatLng = bounds.southwest;

        neParams.setTable("lat", neLatLng.latitude); 
        neParams.setTable("lon", neLatLng.longitude); 
        LuaTableParams.setTable("northeast", neParams);

        swParams.setTable("lat", swLatLng.latitude); 
        swParams.setTable("lon", swLatLng.longitude); 
        LuaTableParams.setTable("southwest", swParams);

        // Add spans
        LuaTableParams.setTable("latspan", neLatLng.latitude - swLatLng.latitude);
        LuaTableParams.setTable("lonspan", neLatLng.longitude - swLatLng.longitude);
        return LuaTableParams;
    }

    @Override
    public synchronized void updateCameraState() {
        if (googleMap == null) {
            return;
        }

        if (cameraState == null) {
            cameraState = new CameraState();
        }

        cameraState.latitude = googleMap.getCameraPosition().target.latitude;
        cameraState.longitude = googleMap.getCameraPosition().target.longitude;
        cameraState.projection = googleMap.getProjection();
    }

    @Override
    public void applyMapType(int mapVal) {
        mapType = mapVal;
        if (googleMap != null) {
            // Traffic is turned off for every type except 6, which is the only type that turns it
            // on.
            if (6 != this.mapType) {
                googleMap.setTrafficEnabled(false);
            }

            // Types 1, 2 and 6 set the map type; 3, 4, 5 and any other value leave the current map
            // type as it is.
            switch (mapType) {
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); 
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE); 
                    break;
                case 6:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setTrafficEnabled(true);
                    break;
                case 3:
                case 4:
                case 5:
                default:
                    break;
            }
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (googleMap != null) {
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(enabled);
        }
    }

    @Override
    public void selectItem(int paramInt, boolean showInfo) {
        if (overlays == null) {
            return;
        }

        int size = overlays.size();
        if (googleMap == null || size < 0 || paramInt >= size) {
            return;
        }

        MapItem item = overlays.get(paramInt);
        Marker marker = item.getMarker();
        if (marker != null && showInfo) {
            // infoOpen is a one-time request that InfoWindowAdapter consumes, letting it build
            // content even for items without showOnLoad.
            item.infoOpen = showInfo;
            selectedItem = item;
            // Make the marker visible while its info window is shown,
            // then restore its visibility.
            boolean markerVisible = marker.isVisible();
            marker.setVisible(true);
            marker.showInfoWindow();
            marker.setVisible(markerVisible);
        }

        // addItem centres the camera on this item, or defers the move when there is no map yet.
        addItem(item);
    }

    @Override
    public void clearItems() {
        if (googleMap != null) {
            googleMap.clear();
        }

        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    public void clearPolylines() {
        // Each keyed polyline is removed from the map through removeItemByKey, and then the table
        // is emptied; the saved polylineTables entries stay.
        Enumeration enumeration = polylines.keys();
        while (enumeration.hasMoreElements()) {
            removeItemByKey((String) enumeration.nextElement());
        }
        polylines.clear();
    }

    @Override
    public void removeItemByKey(String polylineKey) {
        Polyline polyline = polylines.remove(polylineKey);
        if (polyline != null) {
            polyline.remove();
        }
    }

    @Override
    public void addTableItem(LuaTable itemTable, Boolean showProps) {
        Object dataObj;
        String polylineKey = null;
        LuaTable pointsTable = null;

        if ((dataObj = itemTable.getTable(ID_KEY)) != LuaNil.nil) {
            polylineKey = dataObj.toString();
        }

        if ((dataObj = itemTable.getTable(POINTS_KEY)) != LuaNil.nil) {
            pointsTable = (LuaTable)dataObj;
        }

        if (polylineKey == null || pointsTable == null) {
            return;
        }

        // Persist polyline table.
        polylineTables.put(polylineKey, itemTable);

        if (googleMap == null) {
            return;
        }

        LuaTable polylineStyle = null;
        // A nil style means a fresh default style table is created and attached to the item table
        // under STYLE_KEY.
        if ((dataObj = itemTable.getTable(STYLE_KEY)) != LuaNil.nil) {
            polylineStyle = (LuaTable)dataObj;
        }

        if (polylineStyle != null) {
            if (polylineStyle.getTable(COLOR_KEY) == LuaNil.nil) {
                polylineStyle.setTable(COLOR_KEY, DEFAULT_COLOR);
            }

            if (polylineStyle.getTable(WIDTH_KEY) == LuaNil.nil) {
                polylineStyle.setTable(WIDTH_KEY, DEFAULT_STROKE_WIDTH);
            }
        } else {
            polylineStyle = new LuaTable();
            polylineStyle.setTable(COLOR_KEY, DEFAULT_COLOR);
            polylineStyle.setTable(WIDTH_KEY, DEFAULT_STROKE_WIDTH);
            itemTable.setTable(STYLE_KEY, polylineStyle);
        }

        // An empty points list stops here, after the defaults are written and the table is saved,
        // so nothing is drawn.
        if (pointsTable == null || pointsTable.size() == 0)  {
            return;
        }

        //Build a list of LatLng object and LatLngBounds.
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        Vector<Object> elemList = pointsTable.list;
        int listSize = elemList.size();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < listSize; i++) {
            LuaTable point = (LuaTable) elemList.elementAt(i);
            double lat = 0;
            double lng = 0;

            // Points missing either lat or lon are skipped; values are read through toString, so
            // both numbers and numeric strings parse.
            if (point.getTable("lat") != LuaNil.nil && point.getTable("lon") != LuaNil.nil) {
                lat = Double.valueOf(point.getTable("lat").toString());
                lng = Double.valueOf(point.getTable("lon").toString());

                LatLng pt = new LatLng(lat, lng);
                points.add(pt);
                boundsBuilder.include(pt);
            }
        }

        // Add polyline with style.
        int lineColor = -65536;
        Integer color = ColorParser.parseColor(polylineStyle.getTable(COLOR_KEY));

        if (color != null) {
            lineColor = color.intValue();
        }

        Object widthObj = polylineStyle.getTable(WIDTH_KEY);
        // The width defaults to 3 when it cannot be coerced to a number and is then turned from dp
        // into pixels by CellStyle.dpToPx; a width of "5", for example, is coerced to 5.0 and
        // gives 5 dp.
        int lineWidth = 3;
        widthObj = CommonUtil.coerceValue(widthObj, 1);
        if (widthObj != null) {
            lineWidth = ((Double) widthObj).intValue();
        }

        lineWidth = CellStyle.dpToPx(lineWidth);

        Polyline polyline = googleMap.addPolyline(
                new PolylineOptions().addAll(points).width(lineWidth).color(lineColor));

        // The new line is added before the old one is removed, and put returns the previous
        // polyline under this id, if any.
        Polyline oldPolyline = polylines.put(polylineKey, polyline);
        if (oldPolyline != null) {
            oldPolyline.remove();
        }

        // Move the camera to fit the whole polyline.
        if (showProps && points.size() > 0) {
            // newLatLngBounds with padding fails if the map has not been laid out yet. So the move
            // waits for the map-loaded callback while the root view is not shown, or for the next
            // global layout while it is. The padding is 50 pixels.
            final View view = ((MapHostFragment) mapFragment).rootView;

            if (!view.isShown()) {
                class BoundsMapLoadedCallback implements GoogleMap.OnMapLoadedCallback {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds polylineBounds = boundsBuilder.build();
                        if (googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(polylineBounds, 50)); // Padding specified in pixels
                        }
                    }
                }

                googleMap.setOnMapLoadedCallback(new BoundsMapLoadedCallback());
            } else if (view.getViewTreeObserver().isAlive()){
                class BoundsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @Override
                    public void onGlobalLayout() {
                        LatLngBounds polylineBounds = boundsBuilder.build();
                        // The listener removes itself so the camera is fitted only once, on the
                        // first layout after this call.
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(polylineBounds, 50)); // Padding specified in pixels
                        }
                    }
                }

                view.getViewTreeObserver().addOnGlobalLayoutListener(new BoundsLayoutListener());
            }
        }
    }

    @Override
    public void onTableBound(LuaTable itemTable) {
        if (googleMap == null) {
            return;
        }

        Object dataObj;
        String polygonKey = null;
        LuaTable pointsTable = null;
        LuaTable holesTable = null;
        boolean showProps = true;

        if ((dataObj = itemTable.getTable(ID_KEY)) != LuaNil.nil) {
            polygonKey = dataObj.toString();
        }
        if ((dataObj = itemTable.getTable(POINTS_KEY)) != LuaNil.nil) {
            pointsTable = (LuaTable)dataObj;
        }
        if ((dataObj = itemTable.getTable(FIT_BOUNDS_KEY)) != LuaNil.nil) {
            showProps = (Boolean) dataObj;
        }

        if (polygonKey == null || pointsTable == null) {
            return;
        }

        LuaTable polygonStyle = null;

        if ((dataObj = itemTable.getTable(POLYGON_STYLE_KEY)) != LuaNil.nil) {
            polygonStyle = (LuaTable)dataObj;
        }

        if (polygonStyle != null) {
            if (polygonStyle.getTable(COLOR_KEY) == LuaNil.nil) {
                polygonStyle.setTable(COLOR_KEY, DEFAULT_COLOR);
            }
            if (polygonStyle.getTable(WIDTH_KEY) == LuaNil.nil) {
                polygonStyle.setTable(WIDTH_KEY, DEFAULT_STROKE_WIDTH);
            }
            if ((dataObj = polygonStyle.getTable(HOLES_KEY)) != LuaNil.nil) {
                // A holes entry that is not a table is ignored, leaving holesTable null.
                holesTable = ((dataObj instanceof LuaTable)) ? (LuaTable) dataObj : null;
            }
        } else {
            polygonStyle = new LuaTable();
            polygonStyle.setTable(COLOR_KEY, DEFAULT_COLOR);
            polygonStyle.setTable(WIDTH_KEY, DEFAULT_STROKE_WIDTH);
            itemTable.setTable(STYLE_KEY, polygonStyle);
        }

        if (pointsTable == null || pointsTable.size() == 0)  {
            return;
        }

        //Build a list of LatLng object and LatLngBounds.
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        Vector<Object> pointsList = pointsTable.list;
        int pointsListSize = pointsList.size();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < pointsListSize; i++) {
            LuaTable point = (LuaTable) pointsList.elementAt(i);
            double lat = 0;
            double lng = 0;

            if (point.getTable("lat") != LuaNil.nil && point.getTable("lon") != LuaNil.nil) {
                lat = Double.valueOf(point.getTable("lat").toString());
                lng = Double.valueOf(point.getTable("lon").toString());
                LatLng pt = new LatLng(lat, lng);

                points.add(pt);
                boundsBuilder.include(pt);
            }
        }

        PolygonOptions polygonOptions = new PolygonOptions();

        //Add Holes if any.
        if (holesTable != null && holesTable.size() > 0) {
            int holesListSize = holesTable.size();
            Vector<Object> holesList = holesTable.list;

            for (int i = 0; i < holesListSize; i++) {
                Object holesObj = holesList.elementAt(i);
                if (holesObj != LuaNil.nil && holesObj != null && holesObj instanceof LuaTable) {
                    ArrayList<LatLng> hole = new ArrayList<LatLng>();
                    LuaTable holeTable = (LuaTable) holesObj;
                    Vector<Object> holeList = holeTable.list;
                    int holeListSize = holeList.size();

                    for (int j = 0; j < holeListSize; j++) {
                        LuaTable point = (LuaTable) holeList.elementAt(j);
                        double lat = 0;
                        double lng = 0;

                        if (point.getTable("lat") != LuaNil.nil && point.getTable("lon") != LuaNil.nil) {
                            lat = Double.valueOf(point.getTable("lat").toString());
                            lng = Double.valueOf(point.getTable("lon").toString());

                            LatLng pt = new LatLng(lat, lng);
                            hole.add(pt);
                        }
                    }

                    polygonOptions.addHole(hole);
                }
            }
        }

        // Add polygon with style
        int polygonStrokeColor = -65536;
        Integer color = ColorParser.parseColor(polygonStyle.getTable(COLOR_KEY));
        if (color != null) {
            polygonStrokeColor = color.intValue();
        }

        Object widthObj = polygonStyle.getTable(WIDTH_KEY);

        int polygonStrokeWidth = 3;
        widthObj = CommonUtil.coerceValue(widthObj, 1);
        if (widthObj != null) {
            polygonStrokeWidth = ((Double) widthObj).intValue();
        }
        polygonStrokeWidth = CellStyle.dpToPx(polygonStrokeWidth);

        // The fill colour is optional; when it is absent or cannot be parsed, PolygonOptions keeps
        // its default fill.
        color = ColorParser.parseColor(polygonStyle.getTable(FILL_COLOR_KEY));
        if (color != null) {
            polygonOptions.fillColor(color);
        }

        polygonOptions.addAll(points);
        polygonOptions.strokeWidth(polygonStrokeWidth);
        polygonOptions.strokeColor(polygonStrokeColor);

        final Polygon polygon = googleMap.addPolygon(polygonOptions);
        Polygon oldPolygon = polygons2.put(polygonKey, polygon);
        if (oldPolygon != null) {
            oldPolygon.remove();
        }

        // Move the camera to fit the whole polygon.
        if (showProps && points.size() > 0) {
            // Fits the camera with the same two-way wait as addTableItem: the map-loaded callback
            // while the root view is hidden, otherwise the next global layout, with 50 pixels of
            // padding.
            final View view = ((MapHostFragment) mapFragment).rootView;

            if (!view.isShown()){
                class PolygonMapLoadedCallback implements GoogleMap.OnMapLoadedCallback {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds loadedPolygonBounds = boundsBuilder.build();
                        // The map may already be gone when this callback runs.
                        if (googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(loadedPolygonBounds, 50)); // Padding specified in pixels
                        }
                    }
                }

                googleMap.setOnMapLoadedCallback(new PolygonMapLoadedCallback());
            } else if (view.getViewTreeObserver().isAlive()) {
                class PolygonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @Override
                    public void onGlobalLayout() {
                        LatLngBounds loadedPolygonBounds = boundsBuilder.build();
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(loadedPolygonBounds, 50)); // Padding specified in pixels
                    }
                }

                view.getViewTreeObserver().addOnGlobalLayoutListener(new PolygonLayoutListener());
            }
        }
    }

    @Override
    public void onTableUnbound(LuaTable itemTable) {
        if (googleMap == null) {
            return;
        }

        Object dataObj;
        String circleKey = null;
        LuaTable centerTable = null;
        Double radius = null;
        boolean showProps = true;

        if ((dataObj = itemTable.getTable(ID_KEY)) != LuaNil.nil) {
            circleKey = dataObj.toString();
        }

        if ((dataObj = itemTable.getTable(CENTER_KEY)) != LuaNil.nil) {
            centerTable = (dataObj instanceof LuaTable) ? (LuaTable)dataObj : null;
        }

        if ((dataObj = itemTable.getTable(RADIUS_KEY)) != LuaNil.nil) {
            radius = (dataObj instanceof Double) ? (Double) dataObj : null;
        }

        if ((dataObj = itemTable.getTable(FIT_BOUNDS_KEY)) != LuaNil.nil) {
            showProps = (Boolean) dataObj;
        }

        if (circleKey == null || centerTable == null || radius == null) {
            return;
        }

        LuaTable circleStyle = null;

        if ((dataObj = itemTable.getTable(CIRCLE_STYLE_KEY)) != LuaNil.nil) {
            circleStyle = (LuaTable)dataObj;
        }

        if (circleStyle != null) {
            if (circleStyle.getTable(COLOR_KEY) == LuaNil.nil) {
                circleStyle.setTable(COLOR_KEY, DEFAULT_COLOR);
            }

            if (circleStyle.getTable(WIDTH_KEY) == LuaNil.nil) {
                circleStyle.setTable(WIDTH_KEY, DEFAULT_STROKE_WIDTH);
            }
        } else {
            circleStyle = new LuaTable();
            circleStyle.setTable(COLOR_KEY, DEFAULT_COLOR);
            circleStyle.setTable(WIDTH_KEY, DEFAULT_STROKE_WIDTH);
            circleStyle.setTable(STYLE_KEY, circleStyle);
        }

        // The center table must hold both lat and lon, since their text is parsed directly with no
        // check for nil.
        double lat = Double.valueOf(centerTable.getTable("lat").toString());
        double lng = Double.valueOf(centerTable.getTable("lon").toString());
        LatLng circleCenter = new LatLng(lat, lng);

        int circleStrokeColor = -65536;
        Integer color = ColorParser.parseColor(circleStyle.getTable(COLOR_KEY));
        if (color != null) {
            circleStrokeColor = color.intValue();
        }

        Object widthObj = circleStyle.getTable(WIDTH_KEY);

        int circleStrokeWidth = 3;
        widthObj = CommonUtil.coerceValue(widthObj, 1);
        if (widthObj != null) {
            circleStrokeWidth = ((Double) widthObj).intValue();
        }

        circleStrokeWidth = CellStyle.dpToPx(circleStrokeWidth);

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(circleCenter);
        // CircleOptions takes the radius in meters.
        circleOptions.radius(radius);
        circleOptions.strokeColor(circleStrokeColor);
        circleOptions.strokeWidth(circleStrokeWidth);

        color = ColorParser.parseColor(circleStyle.getTable(FILL_COLOR_KEY));
        if (color != null) {
            circleOptions.fillColor(color);
        }

        Circle circle = googleMap.addCircle(circleOptions);
        Circle oldCircle = circles.put(circleKey, circle);
        if (oldCircle != null) {
            oldCircle.remove();
        }

        // Move the camera to fit the whole circle.
        if (showProps) {
            // The fit box includes four points that GeoUtils2.destinationPoint derives from the
            // center and the radius with the values 0, 90, 180 and 270, and the camera is then
            // fitted to that box.
            LatLngBounds polygonBounds = new LatLngBounds.Builder()
                    .include(GeoUtils2.destinationPoint(circleCenter, radius, 0.0))
                    .include(GeoUtils2.destinationPoint(circleCenter, radius, 90.0))
                    .include(GeoUtils2.destinationPoint(circleCenter, radius, 180.0))
                    .include(GeoUtils2.destinationPoint(circleCenter, radius, 270.0))
                    .build();

            final LatLngBounds circleBounds = polygonBounds;
            final View view = ((MapHostFragment) mapFragment).rootView;
            // Same wait as for polylines and polygons: the map-loaded callback while the root view
            // is hidden, otherwise a one-shot global layout listener.
            if (!view.isShown()) {
                class CircleMapLoadedCallback implements GoogleMap.OnMapLoadedCallback {
                    @Override
                    public void onMapLoaded() {
                        // The map may already be gone when this callback runs.
                        if (googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(circleBounds, 50)); // Padding specified in pixels
                        }
                    }
                }

                googleMap.setOnMapLoadedCallback(new CircleMapLoadedCallback());
            } else if (view.getViewTreeObserver().isAlive()) {
                class CircleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(circleBounds, 50)); // Padding specified in pixels
                    }
                }
                view.getViewTreeObserver().addOnGlobalLayoutListener(new CircleLayoutListener());
            }
        }
    }

    @Override
    public void onSourceChanged(String key) {
        Polygon polygon = polygons2.remove(key);
        if (polygon != null) {
            polygon.remove();
        }
    }

    @Override
    public void removeCircleByKey(String key) {
        Circle circle = circles.remove(key);
        if (circle != null) {
            circle.remove();
        }
    }

    @Override
    public void removeItem(MapItem item) {
        if (item != null) {
            hideInfoWindowForItem(item);
        } else {
            handleTouch(null);
        }
    }

    @Override
    public void clearOverlays() {
        if (overlays == null) {
            return;
        }

        for (MapItem item : overlays) {
            Marker marker = item.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void clearMarkerOverlays() {
        if (markers == null) {
            return;
        }

        for (MapItem item : markers) {
            Marker marker = item.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void animateCamera() {
        // Clear polygons.
        if (polygons != null) {
            for (MapItem item : polygons) {
                Marker marker = item.getMarker();
                if (marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public boolean handleTouch(MotionEvent moveEvent) {
        ArrayList<MapItem> mapItems = new ArrayList<MapItem>();
        mapItems.addAll(overlays);
        mapItems.addAll(markers);
        mapItems.addAll(polygons);
        for (MapItem item : mapItems) {
            if (!interactive || item.key == null) {
                Marker marker = item.getMarker();
                if (marker != null) {
                    marker.hideInfoWindow();
                }
            }
        }
        // The callout that the info window adapter shows is a dialog: it closes with the windows.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        return true;
    }

    /**
     * Finds the first marker, across overlays, markers and polygons in that order, whose position
     * equals the item's float coordinates. The marker's double position is narrowed to float for
     * the comparison, so 12.345678901 matches an item latitude of 12.345679f. The dialog closes
     * only when that marker belongs to the selected item; other markers at the same spot are not
     * checked.
     */
    public void hideInfoWindowForItem(MapItem item) {
        ArrayList<MapItem> mapItems = new ArrayList<MapItem>();
        mapItems.addAll(overlays);
        mapItems.addAll(markers);
        mapItems.addAll(polygons);
        for (MapItem i : mapItems) {
            Marker marker = i.getMarker();
            if (marker == null) {
                continue;
            }

            LatLng markerPosition = marker.getPosition();
            // Find the marker at the item's position.
            if (item.latitude == (float) markerPosition.latitude &&
                    item.longitude == (float) markerPosition.longitude) {
                marker.hideInfoWindow();
                if (infoDialog != null && marker.getTag() == selectedItem) {
                    infoDialog.dismiss();
                }
                break;
            }
        }
    }

    /**
     * Forwards the tapped position as a lat/lon table to errorListener.onMapClick, when a listener
     * is set.
     */
    public void onMapClick(LatLng point) {
        if (errorListener != null) {
            LuaTable evtData = new LuaTable();
            evtData.setTable("lat", point.latitude);
            evtData.setTable("lon", point.longitude);
            errorListener.onMapClick(evtData);
        }
    }

    /**
     * The marker tag is always the MapItem set by placeMarker. Interactive keyed markers with an
     * icon view are hit-tested: the icon's screen rectangle is projected back to a LatLngBounds,
     * and a hit reports a marker click; a miss with content shown tests the content rectangle and
     * reports an item click. Returning false keeps the map's default click behaviour.
     */
    public boolean onMarkerClick(Marker marker) {
        selectedItem = (MapItem) marker.getTag();
        if (interactive && selectedItem.key != null && selectedItem.getIconView() != null) {
            int anchorType = getItemIconType(selectedItem);
            View iconView = selectedItem.getIconView();
            Point markerPosition = googleMap.getProjection().toScreenLocation(marker.getPosition());

            // Up and Down give opposite corners of the icon's rectangle. Example: a 40x60 icon
            // with ANCHOR_ALIGNED at screen point (200, 300) gives (220, 240) and (180, 300), a
            // box from 180 to 220 across and from 240 to 300 down.
            Point anchorUpPoint = getInfoPointUp(markerPosition, iconView, anchorType);
            LatLng anchorUpLatLng = googleMap.getProjection().fromScreenLocation(anchorUpPoint);

            Point anchorDownPoint = getInfoPointDown(markerPosition, iconView, anchorType);
            LatLng anchorDownLatLng = googleMap.getProjection().fromScreenLocation(anchorDownPoint);

            LatLngBounds.Builder hitBoundsBuilder = new LatLngBounds.Builder();
            hitBoundsBuilder.include(anchorUpLatLng);
            hitBoundsBuilder.include(anchorDownLatLng);

            if (hitBoundsBuilder.build().contains(anchorLatLng)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(selectedItem);
                }
                return false;
            } else if (selectedItem.isContentShown()) {
                View contentView = selectedItem.getContentView();

                // Left and Right give opposite corners of the content view that sits above the
                // icon, using the same anchor rules.
                Point anchorLeftPoint = getInfoPointLeft(markerPosition, iconView, contentView, anchorType);
                LatLng anchorLeftLatLng = googleMap.getProjection().fromScreenLocation(anchorLeftPoint);

                Point anchorRightPoint = getInfoPointRight(markerPosition, iconView, contentView, anchorType);
                LatLng anchorRightLatLng = googleMap.getProjection().fromScreenLocation(anchorRightPoint);

                LatLngBounds.Builder hitBoundsBuilder2 = new LatLngBounds.Builder();
                hitBoundsBuilder2.include(anchorLeftLatLng);
                hitBoundsBuilder2.include(anchorRightLatLng);

                if (hitBoundsBuilder2.build().contains(anchorLatLng) && itemClickListener != null) {
                    itemClickListener.onItemClick(selectedItem);
                }
            }
        } else if (markerClickListener != null) {
            markerClickListener.onMarkerClick(selectedItem);
        }

        return false;
    }

    /**
     * Computes candidate x and y values for the corner up and to the right of the marker point,
     * one for each horizontal and vertical anchor position, so that computeAnchorPoint can pick
     * the pair that matches the icon's anchor.
     */
    private Point getInfoPointUp(Point markerPoint, View iconView, int iconType) {
        int topX = markerPoint.x + iconView.getMeasuredWidth();
        int centerX = markerPoint.x + iconView.getMeasuredWidth() / 2;
        int leftX = markerPoint.x;
        int topY = markerPoint.y;
        int middleY = markerPoint.y - iconView.getMeasuredHeight() / 2;
        int bottomY = markerPoint.y - iconView.getMeasuredHeight();

        return computeAnchorPoint(iconType, topX, centerX, leftX, topY, middleY, bottomY);
    }

    /**
     * Mirror of getInfoPointUp, giving the corner down and to the left, so the two corners span
     * the icon's rectangle whatever the anchor.
     */
    private Point getInfoPointDown(Point markerPoint, View iconView, int iconType) {
        int topX = markerPoint.x;
        int centerX = markerPoint.x - iconView.getMeasuredWidth() / 2;
        int leftX = markerPoint.x - iconView.getMeasuredWidth();
        int topY = markerPoint.y + iconView.getMeasuredHeight();
        int middleY = markerPoint.y + iconView.getMeasuredHeight() / 2;
        int bottomY = markerPoint.y;

        return computeAnchorPoint(iconType, topX, centerX, leftX, topY, middleY, bottomY);
    }

    /**
     * Candidates for the top-right corner of the content view stacked above the icon and centred
     * on it. Example with ANCHOR_ALIGNED, a content view 120 by 50, an icon 60 high and marker
     * point (200, 300): this gives (260, 190).
     */
    private Point getInfoPointLeft(Point markerPoint, View iconView, View contentView, int iconType) {
        int topX = markerPoint.x + (iconView.getMeasuredWidth() / 2 + contentView.getMeasuredWidth() / 2);
        int centerX = markerPoint.x + contentView.getMeasuredWidth() / 2;
        int leftX = markerPoint.x + (contentView.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
        int topY = markerPoint.y - contentView.getMeasuredHeight();
        int middleY = markerPoint.y - iconView.getMeasuredHeight() / 2 - contentView.getMeasuredHeight();
        int bottomY = markerPoint.y - iconView.getMeasuredHeight() - contentView.getMeasuredHeight();

        return computeAnchorPoint(iconType, topX, centerX, leftX, topY, middleY, bottomY);
    }

    /**
     * Candidates for the bottom-left corner of the content view; with the same example as
     * getInfoPointLeft it gives (140, 240), so the box covers 140 to 260 across and 190 to 240
     * down.
     */
    private Point getInfoPointRight(Point markerPoint, View iconView, View contentView, int iconType) {
        int topX = markerPoint.x - (contentView.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
        int centerX = markerPoint.x - contentView.getMeasuredWidth() / 2;
        int leftX = markerPoint.x - (contentView.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2 - iconView.getMeasuredWidth();
        int topY = markerPoint.y;
        int middleY = markerPoint.y - iconView.getMeasuredHeight() / 2;
        int bottomY = markerPoint.y - iconView.getMeasuredHeight();

        return computeAnchorPoint(iconType, topX, centerX, leftX, topY, middleY, bottomY);
    }

    /**
     * The x candidates are, in order, for an anchor on the icon's left edge (u 0), its centre (u
     * 0.5) and its right edge (u 1); the y candidates are for its top (v 0), middle (v 0.5) and
     * bottom (v 1). These match the fractions chosen in getIconAnchor. An unknown anchor type
     * returns null.
     */
    public Point computeAnchorPoint(int iconType, int upX, int centerX, int downX, int leftY, int centerY, int rightY) {
        if (iconType == ANCHOR_CENTER) {
            return new Point(upX, leftY);
        } else if (iconType == ANCHOR_TOP) {
            return new Point(downX, leftY);
        } else if (iconType == ANCHOR_DEFAULT) {
            return new Point(centerX, leftY);
        } else  if (iconType == ANCHOR_MIDDLE) {
            return new Point(centerX, centerY);
        } else if (iconType == ANCHOR_BOTTOM_LEFT) {
            return new Point(upX, rightY);
        } else if (iconType == ANCHOR_BOTTOM) {
            return new Point(downX, rightY);
        } else if (iconType == ANCHOR_ALIGNED) {
            return new Point(centerX, rightY);
        } else if (iconType == ANCHOR_STRETCH) {
            return new Point(upX, centerY);
        } else if (iconType == ANCHOR_FILL) {
            return new Point(downX, centerY);
        }

        return null;
    }

    // Set center and zoom level for specified MapItem.
    @Override
    public void addItem(MapItem item) {
        // Without a map, the item is stored as the single pending centre request that initMap
        // replays. The item's float coordinates are widened to double.
        if (googleMap == null) {
            pendingCenterItem = item;
            return;
        }

        pendingCenterItem = null;
        Double lat = (double) item.latitude;
        Double lng = (double) item.longitude;
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel2));
    }

    public void onInfoWindowClick(Marker marker) {
        // Reports a tap on the info window for the marker's tagged item to itemClickListener.
        if (itemClickListener != null) {
            itemClickListener.onItemClick((MapItem)marker.getTag());
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        updateCameraState();

        if (resultListener != null) {
            resultListener.onBoundsChanged(getMapOptions());
        }

        if (mapEventHandler != null) {
            mapEventHandler.onPropertySet(MapWidget.ZOOM_LEVEL_KEY, (double) getZoomLevel());
        }
    }

    @Override
    public void removeMapFragment() {
        if (KonyMain.getActContext() != null) {
            FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment frag = fm.findFragmentByTag(mapId);

            if (frag != null) {
                ft.remove(frag).commitAllowingStateLoss();
                googleMap = null;
            }
        }
    }

    /**
     * A null marker makes a new one on the map, which then needs googleMap to be non-null;
     * otherwise the existing marker is moved. The item is both the marker's tag and the owner of
     * its marker, which click handling and the hide and remove paths rely on. The icon update runs
     * inside a try, so a failure there keeps the marker's current icon.
     */
    public void placeMarker(Marker marker, final MapItem item) {
        if (marker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(item.latitude, item.longitude));
            marker = googleMap.addMarker(markerOptions);
        } else {
            marker.setPosition(new LatLng(item.latitude, item.longitude));
        }

        float[] anchor = getIconAnchor(item);
        if (anchor != null) {
            marker.setAnchor(anchor[0], anchor[1]);
        }

        marker.setVisible(item.visible);

        // Set Tag to the MapItem for event identification
        marker.setTag(item);

        // Save computed marker in the item.
        item.setMarker(marker);

        final BitmapDescriptor iconDescriptor =
                (BitmapDescriptor) resolveDefaultIcon(item, true);

        if (iconDescriptor != null) {
            try {
                marker.setIcon(iconDescriptor);
            } catch (Exception e) {
                // Keep the current icon
            }
        }

        // In interactive mode, build the item's icon or custom info view asynchronously.
        if (interactive && item.key != null) {
            class MarkerRunnable implements Runnable {
                @Override
                public void run() {
                    // Items that are not pending, or not set to show on load, get the plain icon
                    // bitmap only.
                    if (!item.isPending() || !item.showOnLoad) {
                        applyItemIcon(MapView.this, item);
                        return;
                    }

                    View contentView = infoViewProvider.createInfoView(item.iconSource);
                    if (contentView == null) {
                        // Without a custom info view, the data table records that no info view is
                        // shown before the plain icon is used.
                        item.getDataTable().setTable(MapWidget.INFO_VIEW_SHOWN_KEY, false);
                        // Apply default info view.
                        applyItemIcon(MapView.this, item);
                        return;
                    }

                    // Apply custom info view.
                    item.setContentShown(true);
                    showCustomMarkerView(MapView.this, item, contentView);
                }
            }

            KonyMain.getUiHandler().post(new MarkerRunnable());
        }
    }

    @Override
    public void addMarker(MapItem item) {
        overlays.add(item);
        if (googleMap != null) {
            placeMarker(null, item);
        }
    }

    @Override
    public void setInfoTitle(String key) {
        // Remove marker by key
        int itemsSize = overlays.size();
        for (int i = 0; i < itemsSize; i++) {
            MapItem item = overlays.get(i);
            if (key.equals(item.key)) {
                overlays.remove(item);
                Marker marker = item.getMarker();
                if (marker != null) {
                    marker.remove();
                }

                break;
            }
        }
    }

    @Override
    public void replaceMarker(MapItem item) {
        // Replace marker by key
        int itemsSize = overlays.size();
        for (int i = 0; i < itemsSize; i++) {
            MapItem oldItem = overlays.get(i);
            if (item.key.equals(oldItem.key)) {
                overlays.remove(i);
                overlays.add(i, item);
                Marker marker = oldItem.getMarker();
                if (marker != null) {
                    placeMarker(marker, item);
                }

                break;
            }
        }
    }

    /**
     * Renders the item's view-sized icon into a bitmap: the ImageView is measured as UNSPECIFIED,
     * so it takes its drawable's natural size, and then laid out and drawn through the drawing
     * cache. The icon view is kept on the item so onMarkerClick can measure it. Applying the icon
     * to the marker is posted to the UI thread.
     */
    private void buildMarkerIcon(final MapItem item) {
        ImageView iconView = new ImageView(KonyMain.getActContext());
        Object iconSourceObj = resolveDefaultIcon(item, false);
        iconView.setBackground((BitmapDrawable) iconSourceObj);

        item.setIconView(iconView);

        iconView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        iconView.layout(0, 0, iconView.getMeasuredWidth(), iconView.getMeasuredHeight());
        iconView.setDrawingCacheEnabled(true);

        Bitmap viewBitmap = iconView.getDrawingCache(true);
        final Marker marker = item.getMarker();
        final float[] anchor;

        if (viewBitmap != null) {
            final BitmapDescriptor iconDescriptor =
                    BitmapDescriptorFactory.fromBitmap(viewBitmap);
            iconView.destroyDrawingCache();
            anchor = getIconAnchor(item);

            class IconRunnable implements Runnable {
                @Override
                public void run() {
                    marker.setIcon(iconDescriptor);
                    if (anchor != null) {
                        marker.setAnchor(anchor[0], anchor[1]);
                    }
                }
            }

            KonyMain.postToUi(new IconRunnable());
        } else {
            iconView.destroyDrawingCache();
            item.setIconView(null);

            final BitmapDescriptor iconDescriptor =
                    (BitmapDescriptor) resolveDefaultIcon(item, true);
            anchor = getIconAnchor(item);

            class IconFallbackRunnable implements Runnable {
                @Override
                public void run() {
                    if (iconDescriptor != null) {
                        try {
                            marker.setIcon(iconDescriptor);
                        } catch (Exception e) {
                            // Keep the current icon
                        }
                    }

                    if (anchor != null) {
                        marker.setAnchor(anchor[0], anchor[1]);
                    }
                }
            }

            KonyMain.postToUi(new IconFallbackRunnable());
        }
    }

    /**
     * Builds one bitmap from a vertical stack: the content view, at its measured size, on top and
     * the item's icon, centred horizontally, below. The content view must already be measured. On
     * success both views are stored on the item for hit-testing and the icon is applied on the UI
     * thread with getCustomAnchor's anchor; on failure the item is marked as not showing content.
     */
    private void buildCustomMarkerIcon(final MapItem item, View contentView) {
        LinearLayout linearLayout = new LinearLayout(KonyMain.getActContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Add custom info view.
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // A FlexLayout content view is given flex params built from its measured width and height
        // so it keeps that size inside the stack.
        if(contentView instanceof FlexLayout){
            FlexLayout.FlexLayoutParams flexParams = new FlexLayout.FlexLayoutParams(contentWidth, contentHeight);
            flexParams.flexWidth = FlexLayout.FlexValue.toFlexValue(Double.valueOf(contentWidth),
                    805306368L);
            flexParams.flexHeight = FlexLayout.FlexValue.toFlexValue(Double.valueOf(contentHeight),
                    805306368L);
            ((FlexLayout)contentView).setOwnParams(flexParams);
            linearLayout.addView(contentView, flexParams);
        } else {
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
            linearLayout.addView(contentView, contentParams);
        }

        // Add custom info icon
        ImageView iconView = new ImageView(KonyMain.getActContext());
        Object iconSourceObj = resolveIconFromItem(item, false);
        iconView.setBackground((BitmapDrawable) iconSourceObj);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(iconView, iconParams);

        linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        linearLayout.layout(
                0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
        linearLayout.setDrawingCacheEnabled(true);

        Bitmap viewBitmap = linearLayout.getDrawingCache(true);

        if (viewBitmap != null) {
            item.setContentView(contentView);
            item.setIconView(iconView);

            final BitmapDescriptor iconDescriptor =
                    BitmapDescriptorFactory.fromBitmap(viewBitmap);

            linearLayout.destroyDrawingCache();
            final Marker marker = item.getMarker();
            final float[] anchor = getCustomAnchor(contentView, iconView, item);

            class LayoutIconRunnable implements Runnable {
                @Override
                public void run() {
                    marker.setIcon(iconDescriptor);
                    if (anchor != null) {
                        marker.setAnchor(anchor[0], anchor[1]);
                    }
                }
            }

            KonyMain.postToUi(new LayoutIconRunnable());
        } else {
            item.setContentView(null);
            item.setContentShown(false);
            linearLayout.destroyDrawingCache();
        }
    }

    @Override
    public void refreshMarkers(boolean paramBoolean, String key) {
        if (!interactive) {
            return;
        }

        ArrayList<MapItem> mapItems = new ArrayList<MapItem>();
        mapItems.addAll(overlays);
        mapItems.addAll(markers);
        mapItems.addAll(polygons);
        int mapItemsSize = mapItems.size();

        for (int i = 0; i < mapItemsSize; i++) {
            MapItem item = mapItems.get(i);
            if (key.equals(item.key)) {
                if (item.getMarker() != null) {
                    toggleInfoWindow(paramBoolean, item);
                } else {
                    item.setActive(paramBoolean);
                }
                return;
            }
        }
    }

    /**
     * Turning off, or any item without showOnLoad, goes the hide way: nothing happens unless
     * content is shown, and otherwise the plain icon is restored. Turning on goes the show way
     * only when content is not already shown. Example: true with showOnLoad false still takes the
     * hide way.
     */
    private void toggleInfoWindow(boolean paramBoolean, MapItem item) {
        View contentView;

        if (!paramBoolean || !item.showOnLoad) {
            if (!item.isContentShown()) {
                return;
            }

            item.setContentShown(false);
            buildMarkerIcon(item);
        } else {
            if (item.isContentShown()) {
                return;
            }

            contentView = infoViewProvider.createInfoView(item.iconSource);

            if (contentView != null) {
                // If contentView exists, apply custom Info Window.
                item.setContentShown(true);
                buildCustomMarkerIcon(item, contentView);
            } else {
                item.getDataTable().setTable(MapWidget.INFO_VIEW_SHOWN_KEY, false);
                // Fall back to the plain marker icon.
                buildMarkerIcon(item);
            }
        }
    }

    /**
     * Same anchor source as getIconAnchor, but a missing or non-numeric value gives
     * ANCHOR_ALIGNED, (0.5, 1), which is also the map's default marker anchor, so the hit test
     * matches markers left with that default.
     */
    private int getItemIconType(MapItem item) {
        int anchorType = ANCHOR_ALIGNED;

        if (item == null) {
            return anchorType;
        }

        Object anchorObj = null;

        if (item.itemTable != null) {
            anchorObj = item.itemTable.getTable(ANCHOR_KEY);
        } else if (item.iconRef == null && sourceTable != null) {
            anchorObj = sourceTable.getTable(ANCHOR_KEY);
        }

        if (anchorObj != null && anchorObj != LuaNil.nil && anchorObj != null) {
            anchorObj = CommonUtil.coerceValue(anchorObj, 1);
            if (anchorObj != null) {
                anchorType = ((Double) anchorObj).intValue();
            }
        }

        return anchorType;
    }

    /**
     * Converts the anchor into fractions of the whole stacked bitmap: its height is content plus
     * icon, and its width is taken as the content width. Example: content 120 by 50 and icon 40 by
     * 60 give topY 50/110, about 0.45, middleY 80/110, about 0.73, and leftX, middleX and rightX
     * of 40/120, 60/120 and 80/120. ANCHOR_ALIGNED then gives (0.5, 1.0), the icon's bottom
     * centre.
     */
    private float[] getCustomAnchor(View contentView, ImageView iconView, MapItem item) {
        if (item == null) {
            return null;
        }

        float anchor[] = null;
        Object anchorObj = null;

        if (item.itemTable != null) {
            anchorObj = item.itemTable.getTable(ANCHOR_KEY);
        } else if (item.iconRef == null && sourceTable != null) {
            anchorObj = sourceTable.getTable(ANCHOR_KEY);
        }

        if (anchorObj != null) {
            int anchorType = -1;
            if (anchorObj != LuaNil.nil && anchorObj != null) {
                anchorObj = CommonUtil.coerceValue(anchorObj, 1);
                if (anchorObj != null) {
                    anchorType = ((Double) anchorObj).intValue();
                }
            }

            float distBetween = contentView.getMeasuredHeight() + iconView.getMeasuredHeight();
            float distHoriz = contentView.getMeasuredWidth();

            float topY = contentView.getMeasuredHeight() / distBetween;
            float middleY = (contentView.getMeasuredHeight() + iconView.getMeasuredHeight() / 2) / distBetween;
            float bottomY = 1.0f;

            // The horizontal offset is halved with integer division before being divided by the
            // float width.
            float leftX = ((contentView.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2) / distHoriz;
            float middleX = ((contentView.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2 + iconView.getMeasuredWidth() / 2) / distHoriz;
            float rightX = ((contentView.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2 + iconView.getMeasuredWidth()) / distHoriz;

            if (anchorType == ANCHOR_CENTER) {
                anchor = new float[] {leftX, topY};
            } else if (anchorType == ANCHOR_TOP) {
                anchor = new float[] {rightX, topY};
            } else if (anchorType == ANCHOR_DEFAULT) {
                anchor = new float[] {middleX, topY};
            } else  if (anchorType == ANCHOR_MIDDLE) {
                anchor = new float[] {middleX, middleY};
            } else if (anchorType == ANCHOR_BOTTOM_LEFT) {
                anchor = new float[] {leftX, bottomY};
            } else if (anchorType == ANCHOR_BOTTOM) {
                anchor = new float[] {rightX, bottomY};
            } else if (anchorType == ANCHOR_ALIGNED) {
                anchor = new float[] {middleX, bottomY};
            } else if (anchorType == ANCHOR_STRETCH) {
                anchor = new float[] {leftX, middleY};
            } else if (anchorType == ANCHOR_FILL) {
                anchor = new float[] {rightX, middleY};
            }
        }

        return anchor;
    }

    // Interactive
    public void setInteractive(boolean interactive) {
        // Setting the same value does nothing. Otherwise every item's content and active flags are
        // reset and its marker removed, and then all three lists are placed again without moving
        // the camera.
        if (this.interactive == interactive) {
            return;
        }

        this.interactive = interactive;

        ArrayList<MapItem> mapItems = new ArrayList<MapItem>();
        mapItems.addAll(overlays);
        mapItems.addAll(markers);
        mapItems.addAll(polygons);
        for (MapItem item : mapItems) {
            item.setContentShown(false);
            item.getDataTable().setTable(MapWidget.INFO_VIEW_SHOWN_KEY, false);
            item.setActive(false);
            Marker marker = item.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }

        refreshMarkers(false);
        clearMarkers();
        refreshPolygons();
    }

    @Override
    public void addTableItemMarker(MapItem item) {
        markers.add(item);
        if (googleMap != null) {
            placeMarker(null, item);
        }
    }

    @Override
    public void removeMarker(MapItem item) {
        markers.remove(item);
        if (googleMap != null) {
            Marker marker = item.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void clearMarkers() {
        int markersSize = markers.size();
        if (googleMap != null && markersSize > 0) {
            for (int i = 0; i < markersSize; i++) {
                placeMarker(null, markers.get(i));
            }
        }
    }

    @Override
    public void addPolygon(MapItem item) {
        polygons.add(item);
        if (googleMap != null) {
            placeMarker(null, item);
        }
    }

    @Override
    public void removePolygon(MapItem item) {
        polygons.remove(item);
        if (googleMap != null) {
            Marker marker = item.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void refreshPolygons() {
        int polygonsSize = polygons.size();
        if (googleMap != null && polygonsSize > 0) {
            for (int i = 0; i < polygonsSize; i++) {
                placeMarker(null, polygons.get(i));
            }
        }
    }

    /**
     * These static accessors let the local and inner classes read or set this view's private state
     * through an explicit MapView.
     */
    public static boolean isMyLocationEnabled(MapView mapView) {
        return mapView.myLocationFlag;
    }

    public static boolean isInteractive(MapView mapView) {
        return mapView.interactive;
    }

    public static InfoDialog getInfoDialog(MapView mapView) {
        return mapView.infoDialog;
    }

    public static InfoDialog setInfoDialog(MapView mapView, InfoDialog infoDialog) {
        mapView.infoDialog = infoDialog;
        return infoDialog;
    }

    public static MapItem getSelectedItem(MapView mapView) {
        return mapView.selectedItem;
    }

    /**
     * Entry points for MarkerRunnable to the private icon builders.
     */
    public static void showCustomMarkerView(MapView mapView, MapItem item, View view) {
        mapView.buildCustomMarkerIcon(item, view);
    }

    public static void applyItemIcon(MapView mapView, MapItem item) {
        mapView.buildMarkerIcon(item);
    }

    /**
     * Returning null from getInfoContents as well means the map draws its own default window
     * whenever getInfoWindow also returns null.
     */
    public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {
            // Returning null uses the default info window contents.
            return null;
        }

        /**
         * For interactive keyed items it returns null at once, since their content lives in the
         * icon bitmap. For all others it centres the camera on the item and, when the item shows
         * on load or has a one-time open request, returns a clickable custom view if the provider
         * builds one, or falls back to the dialog. The dialog opens only when a title or a snippet
         * exists.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            MapItem item = (MapItem)marker.getTag();
            if (!isInteractive(MapView.this) || item.key == null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(item.latitude, item.longitude)));

                if (item.showOnLoad || item.infoOpen) {
                    // Reset the one-time open request.
                    item.infoOpen = false;
                    View contentView = infoViewProvider.createInfoView(item.iconSource);
                    if (contentView != null) {
                        contentView.setClickable(true);
                        return contentView;
                    }

                    if (getInfoDialog(MapView.this) == null) {
                        setInfoDialog(MapView.this, new InfoDialog(appContext));
                    }

                    getInfoDialog(MapView.this).messageView.setText(
                            (item.snippet != null) ? item.snippet : "");

                    if (item.title != null || item.snippet != null) {
                        getInfoDialog(MapView.this).setTitle(
                                (item.title != null) ? item.title : "");

                        if (itemClickListener == null) {
                            // The confirm button is hidden when no itemClickListener exists to
                            // receive the tap.
                            getInfoDialog(MapView.this).confirmButton.setVisibility(View.GONE);
                        }

                        getInfoDialog(MapView.this).show();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Callout dialog with the message on the left and a column holding the cancel and confirm
     * icons on the right. A tap outside or the back key closes it.
     */
    protected class InfoDialog extends Dialog {
        /**
         * Id given to the button column so that messageView can be placed LEFT_OF it in the
         * RelativeLayout.
         */
        private static final int LAYOUT_ID = 1;
        public TextView titleView = new TextView(appContext);
        public TextView messageView = new TextView(appContext);
        private RelativeLayout rootLayout = new RelativeLayout(appContext);
        public ImageView confirmButton = new ImageView(appContext);
        private ImageView cancelButton = new ImageView(appContext);
        private View.OnClickListener clickListener;

        public InfoDialog(Context context) {
            super(context);

            class ButtonClickListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    // Both buttons dismiss the dialog; only confirm first reports the selected
                    // item to itemClickListener.
                    if (view == confirmButton && itemClickListener != null) {
                        itemClickListener.onItemClick(getSelectedItem(MapView.this));
                    }

                    dismiss();
                }
            }

            clickListener = new ButtonClickListener();
            setCanceledOnTouchOutside(true);
            setCancelable(true);

            // Prepare views
            titleView.setTextSize(10f);
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleView.setTextColor(-16777217);

            messageView.setTextSize(14f);
            messageView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            messageView.setTextColor(-16777217);
            messageView.setGravity(Gravity.CENTER_VERTICAL);

            confirmButton.setImageDrawable(CellStyle.loadDrawable("ic_map_righticon.png"));
            cancelButton.setImageDrawable(CellStyle.loadDrawable("ic_map_cancelicon.png"));

            int cancelButtonInset = CellStyle.dpToPx(4);
            cancelButton.setPadding(cancelButtonInset, cancelButtonInset, cancelButtonInset, cancelButtonInset);
            int confirmButtonInset = CellStyle.dpToPx(4);
            confirmButton.setPadding(confirmButtonInset, confirmButtonInset, confirmButtonInset, confirmButtonInset);

            confirmButton.setClickable(true);
            cancelButton.setClickable(true);
            confirmButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);

            int rootLayoutInset = CellStyle.dpToPx(4);
            rootLayout.setPadding(rootLayoutInset, rootLayoutInset, rootLayoutInset, rootLayoutInset);
            PaintDrawable pd1 = new PaintDrawable(Color.LTGRAY);
            pd1.setCornerRadius(4f);
            rootLayout.setBackgroundDrawable(pd1);

            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            innerLayout.addView(cancelButton);
            innerLayout.addView(confirmButton);

            RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            innerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            innerLayout.setId(LAYOUT_ID);

            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            messageParams.addRule(RelativeLayout.LEFT_OF, LAYOUT_ID);
            messageView.setLayoutParams(messageParams);

            // Place views
            innerLayout.setLayoutParams(innerLayoutParams);
            rootLayout.addView(messageView);
            rootLayout.addView(innerLayout);
            setContentView(rootLayout);
        }
    }

    /**
     * Camera snapshot written by updateCameraState and read by getMapOptions under the same lock.
     */
    public class CameraState {
        public double latitude;
        public double longitude;
        public Projection projection;
    }
}
