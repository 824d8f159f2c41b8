/*
 * Drives the map widget from script and checks what the MapView shows: its markers, overlays,
 * circles, camera and callout dialog, or the values the script reads back. Each test starts the
 * program and builds a Map in script, sometimes inside a flex container. show puts it on a new
 * form and waits until a MapView with a ready googleMap is in the view tree, so a test can use
 * view.googleMap straight away. Changes made from script reach the view later, so each check first
 * waits with settle. Tests that set an uncaught-exception handler set the global handler back to
 * null before asserting.
 */
package app.tables;

import static app.tables.AppHarness.findClass;
import static app.tables.AppHarness.js;
import static app.tables.AppHarness.settle;
import static app.tables.AppHarness.start;
import static app.tables.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map widget (Map, LibraryFactory.createLibrary13) with kony.ui.Map's methods, and kony.map's
 * answers, as an app's script uses them in the program as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {

    /**
     * Three pins close together. p2 lies furthest north and p3 furthest south, which the tap and
     * callout tests rely on.
     */
    private static final String PINS = "[{id: 'p1', lat: 17.4474, lon: 78.3762, name: 'Office'},"
            + " {id: 'p2', lat: 17.4500, lon: 78.3800, name: 'Cafe'}, {id: 'p3', lat: 17.4440, lon: 78.3700, name: 'Park'}]";

    @Test
    public void aPinTapReachesOnPinClickAndATapElsewhereOnClick() {
        // onPinClick pushes the map's id and then the pin's id. onClick pushes whether the tapped
        // point lies north of latitude 17.45, so a tap above the pin can be told apart from a tap
        // on it.
        MapView view = show("var clicked = []; var map = Map({id: 'map', zoomLevel: 15, locationData: " + PINS + ","
                + " onPinClick: function (m, pin) { clicked.push(m.id + ' ' + pin.id); },"
                + " onClick: function (m, at) { clicked.push('map ' + (at.lat > 17.45)); }});");
        assertEquals(3, view.googleMap.markers.size());
        // Centres the camera on pin index 1, p2, without opening a callout. The wait ends once the
        // camera's target latitude is past 17.449.
        js("kony.ui.Map.navigateTo(map, 1, false);");
        settle(() -> view.googleMap.getCameraPosition().target.latitude > 17.449);
        View mapView = view.getChildAt(0);
        // A tap at the view's centre lands on p2's marker and gives "map p2". A tap 100 pixels
        // higher lands on the map north of the pin and gives "map true".
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 100);
        settle(() -> js("clicked.length").equals(2.0));
        assertEquals("map p2,map true", js("clicked.join()"));
    }

    @Test
    public void pinsAreAddedUpdatedAndRemovedById() {
        MapView view = show("var map = Map({id: 'map', locationData: " + PINS + "});");
        // Removes p1, moves p2 to 10,20 and adds p4 and p5. p5 has no coordinates.
        js("kony.ui.Map.removePin(map, {id: 'p1'}); kony.ui.Map.updatePin(map, {id: 'p2', lat: 10, lon: 20});"
                + " kony.ui.Map.addPins(map, [{id: 'p4', lat: 1, lon: 2}, {id: 'p5'}]);");
        // The wait ends when p4 is the last overlay, which means the whole batch has been applied.
        settle(() -> "p4".equals(view.overlays.get(view.overlays.size() - 1).key));
        assertEquals("p2 10.0,p3 17.444,p4 1.0", view.overlays.get(0).key + " " + view.overlays.get(0).latitude + ","
                + view.overlays.get(1).key + " " + view.overlays.get(1).latitude + "," + view.overlays.get(2).key + " "
                + view.overlays.get(2).latitude);
        // There are three markers, for p2, p3 and p4, so p5 adds none. The first marker is p2 at
        // the latitude updatePin gave it.
        assertEquals(3, view.googleMap.markers.size());
        assertEquals(10.0, view.googleMap.markers.get(0).getPosition().latitude, 1e-4);
    }

    /** addPin without a pin: its error, on the UI thread, is logged, then goes to the app's handler; the app goes on. */
    @Test
    public void aPinlessAddPinReachesTheAppsUncaughtExceptionHandler() {
        MapView view = show("var caught = []; var map = Map({id: 'map', locationData: " + PINS + "});");
        // The first addPin without a pin runs before any handler is set. Its error is only logged,
        // and the test goes on.
        js("kony.ui.Map.addPin(map);");
        // The condition never holds, so settle just lets the harness run its 3 rounds, enough for
        // that error to be logged.
        settle(() -> false, 3);
        js("kony.lang.setUncaughtExceptionHandler(function (e) { caught.push(e.message); });"
                + " kony.ui.Map.addPin(map); kony.ui.Map.addPin(map, {id: 'p4', lat: 1, lon: 2});");
        settle(() -> view.googleMap.markers.size() == 4);
        // Clears the global handler so the script's handler does not carry over into later tests.
        KonyMain.setGlobalHandler(null);
        assertEquals("com.solvavo.vm.LuaError: 11001nullInvalid number of arguments or invalid type of arguments"
                + " to Map widget addPin() method", js("caught.join()"));
        assertEquals(4, view.googleMap.markers.size());
    }

    @Test
    public void aPinsCalloutShowsItsNameAsTitleAndDismissCalloutClosesIt() {
        show("var map = Map({id: 'map', locationData: " + PINS + "});");
        // Passing true opens p2's callout, a dialog whose title is the pin's name, Cafe.
        js("kony.ui.Map.navigateTo(map, 1, true);");
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog callout = ShadowDialog.getLatestDialog();
        TextView title = callout.findViewById(android.R.id.title);
        assertEquals("Cafe", title.getText().toString());
        assertTrue(title.isShown());
        // Another pin's location leaves this callout open.
        js("kony.ui.Map.dismissCallout(map, {lat: 17.4440, lon: 78.3700});");
        // Waits up to ten rounds for a close that must not happen, then checks that the callout is
        // still open.
        settle(() -> !callout.isShowing(), 10);
        assertTrue(callout.isShowing());
        // With no location given, the open callout closes.
        js("kony.ui.Map.dismissCallout(map);");
        settle(() -> !callout.isShowing());
        assertFalse(callout.isShowing());
    }

    /** In a flex container the map keeps the place its parent gives it as its map gets ready. */
    @Test
    public void aMapInAFlexContainerLaysOutAndTakesAPin() {
        // The map is 10dp from the container's left edge and 280dp wide. The names passed to show
        // make the flex container the widget placed on the form.
        MapView view = show("var map = Map({id: 'map', left: '10dp', top: '10dp', width: '280dp', height: '200dp', locationData: " + PINS + "});"
                + " var flex = FlexContainer({id: 'flex', width: '300dp', height: '250dp'}); kony.ui.FlexContainer.add(flex, map);", "flex");
        js("kony.ui.Map.addPin(map, {id: 'p4', lat: 1, lon: 2});");
        settle(() -> view.googleMap.markers.size() == 4);
        float density = view.getResources().getDisplayMetrics().density;
        // Worked values: at density 2, left is 20 pixels and width is 560. The layout is checked
        // after the map is ready and a pin has been added.
        assertEquals(Math.round(10 * density) + "," + Math.round(280 * density), view.getLeft() + "," + view.getWidth());
        assertEquals(4, view.googleMap.markers.size());
    }

    @Test
    public void theBoundsSpansAreNortheastLessSouthwest() {
        show("var map = Map({id: 'map', zoomLevel: 15, locationData: " + PINS + "});");
        // Waits until getBounds has a northeast corner, which it has only once the camera has a
        // region.
        settle(() -> Boolean.TRUE.equals(js("!!kony.ui.Map.getBounds(map).northeast")));
        // The second script reads b, the global that the first script set, so both use the same
        // bounds.
        assertEquals(js("var b = kony.ui.Map.getBounds(map); [b.northeast.lat - b.southwest.lat, b.northeast.lon - b.southwest.lon].join()"),
                js("[b.latspan, b.lonspan].join()"));
    }

    @Test
    public void aBoundsListenerGetsTheCamerasNewBounds() {
        MapView view = show("var map = Map({id: 'map', zoomLevel: 15, locationData: " + PINS + "});");
        List<LuaTable> reported = new ArrayList<>();
        // The listener collects every LuaTable the view reports as the camera moves.
        view.setResultListener(reported::add);
        js("kony.ui.Map.navigateToLocation(map, {lat: 10, lon: 20}, false, false);");
        settle(() -> !reported.isEmpty());
        // Only the last report is checked, since the camera can report more than once on its way
        // to 10,20.
        LuaTable center = (LuaTable) reported.get(reported.size() - 1).getTable("center");
        assertEquals("10.0,20.0", center.getTable("lat") + "," + center.getTable("lon"));
    }

    @Test
    public void aCircleIsShownWholeAndTheBoundsHoldIt() {
        MapView view = show("var map = Map({id: 'map', zoomLevel: 18});");
        // A circle with a 2000 metre radius, on a map zoomed to 18, which is much closer than the
        // circle needs.
        js("kony.ui.Map.addCircle(map, {id: 'c', centerLocation: {lat: 17.4474, lon: 78.3762}, radius: 2000});");
        settle(() -> view.circles.size() == 1);
        // The camera fits the circle at the map's next layout.
        view.requestLayout();
        // latspan reads 0 until bounds exist. The wait ends once the view spans more than 0.03
        // degrees of latitude, wider than the circle's 0.036 degrees from south to north.
        settle(() -> ((Double) js("kony.ui.Map.getBounds(map).latspan || 0")) > 0.03);
        // 2 km north of the centre is 0.018 degrees of latitude.
        Object north = js("var b = kony.ui.Map.getBounds(map); b.northeast.lat - 17.4474");
        // The upper limit of 0.03 checks that the camera fits the circle closely and does not zoom
        // far out.
        assertTrue(String.valueOf(north), (Double) north > 0.018 && (Double) north < 0.03);
        // The other edges hold the circle too: the south edge lies below its lowest point, and the
        // east and west edges lie on either side of its centre.
        assertEquals(Boolean.TRUE, js("b.southwest.lat < 17.4474 - 0.018 && b.southwest.lon < 78.3762 && b.northeast.lon > 78.3762"));
    }

    @Test
    public void kmapDistanceAndContainmentStayRight() {
        // An empty script and no widget name: only the program starts, which is enough to call the
        // map's distance and containment functions.
        show("", null);
        Object distance = js("kony.map.distanceBetween({lat: 17.4474, lon: 78.3762}, {lat: 17.4500, lon: 78.3800})");
        double sphere = GeoUtils2.distance(new LatLng(17.4474, 78.3762), new LatLng(17.45, 78.38));
        // The tolerance is half a percent of the reference distance, so the script's result and
        // GeoUtils2's may differ slightly.
        assertEquals(sphere, (Double) distance, sphere * 0.005);
        // The square spans 17.44 to 17.46 and 78.37 to 78.39, so 17.45,78.38 is inside it and
        // 10,10 is not. The last point is 0.001 degrees of latitude, about 111 m, from the centre
        // of a 200 m radius.
        assertEquals("true,false,true", js("var square = {locations: [{lat: 17.44, lon: 78.37}, {lat: 17.44, lon: 78.39},"
                + " {lat: 17.46, lon: 78.39}, {lat: 17.46, lon: 78.37}]};"
                + " [kony.map.containsLocation(0, {lat: 17.45, lon: 78.38}, square),"
                + " kony.map.containsLocation(0, {lat: 10, lon: 10}, square),"
                + " kony.map.containsLocation(2, {lat: 17.451, lon: 78.38}, {locations: [{lat: 17.45, lon: 78.38}], radius: 200})].join()"));
    }

    /** Starts the program, runs script and shows a form with the map (null: no form). */
    private static MapView show(String script) {
        // Places the script variable map on the form.
        return show(script, "map");
    }

    private static MapView show(String script, String map) {
        View root = start();
        js(script);
        // A null name skips the form and returns null, for tests that only call script functions.
        if (map == null) {
            return null;
        }
        // map names a script variable. It is added to a new form, which is then shown.
        js("var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, " + map + "); showForm(form);");
        // Waits for both the MapView and its googleMap, because the map becomes ready only some
        // time after the view is in the tree.
        settle(() -> findClass(root, MapView.class) != null && findClass(root, MapView.class).googleMap != null);
        MapView view = findClass(root, MapView.class);
        assertNotNull(view);
        return view;
    }
}
