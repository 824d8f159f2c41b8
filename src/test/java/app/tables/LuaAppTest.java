/*
 * Runs KonyMain as a Lua app, with RunLua.LuaApp as its shadow, and checks what LuaBootstrap does
 * with it. start builds the activity, drains the VM thread's looper and then the main looper so
 * startup has finished, and returns the decor view that find and findClass search. The later tests
 * hand LuaBootstrap a compiled chunk along with its libraries, then read the chunk's globals back
 * through Interpreter.functionsByName.
 */
package app.tables;

import static app.tables.AppHarness.find;
import static app.tables.AppHarness.findClass;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A Lua app: KonyMain with no JavaScript app in the assets runs LuaBootstrap (RunLua's device). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunLua.LuaApp.class, instrumentedPackages = "com.solvavo.vmintf")
public class LuaAppTest {

    private static View start() {
        View root = Robolectric.buildActivity(KonyMain.class).setup().get().getWindow().getDecorView();
        // The VM thread is drained first, since work it posts to the main thread runs only when
        // the main looper is idled after it.
        shadowOf(((HandlerThread) KonyMain.getVmHandler().getThread()).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** The bundle's names are hidden strings, so it cannot be read: KonyMain's answer to 99991 shows. */
    @Test
    public void aLuaAppStartsThroughLuaBootstrapAndItsBundleCannotBeRead() {
        View root = start();
        assertTrue(KonyMain.getWidgetBridge() instanceof LuaBootstrap);
        assertNotNull(find(root, "The app could not be read."));
    }

    @Test
    public void aLuaChunkComposesAFormWhoseButtonChangesItsLabel() throws Exception {
        View root = start();
        ((LuaBootstrap) KonyMain.getWidgetBridge()).run(LuaBootstrap.libraries(), RunLua.compile(
                "local form = Form({id = 'frm'}) local label = Label({id = 'lbl', text = 'Not tapped'})"
                + " local button = Button({id = 'btn', text = 'Tap', onClick = function(b) label.text = 'Tapped ' .. b.id end})"
                + " add(form, label, button) show(form) ok, missing = pcall(Button)"));
        // The chunk's form is shown on the main thread, and idling runs that.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(root, "Not tapped"));
        // The click runs the Lua onClick, which sets the label to "Tapped btn"; idling again lets
        // the view update.
        find(root, "Tap").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(root, "Tapped btn"));
        // pcall(Button) with no arguments fails, and its message lands in the global missing.
        assertEquals("Invalid parameters specified for widget Button()", Interpreter.functionsByName.get("missing"));
    }

    /** mapview holds kony.ui.Map's methods for a Lua app's Map widget. */
    @Test
    public void aLuaAppChangesItsMapsPinsThroughMapview() throws Exception {
        View root = start();
        ((LuaBootstrap) KonyMain.getWidgetBridge()).run(LuaBootstrap.libraries(), RunLua.compile("local map = Map({id = 'map',"
                + " locationData = {{id = 'p1', lat = 17.44, lon = 78.37}, {id = 'p2', lat = 17.45, lon = 78.38}}})"
                + " local form = Form({id = 'frm'}) add(form, map) show(form) function change() mapview.removePin(map, {id = 'p1'})"
                + " mapview.addPin(map, {id = 'p3', lat = 1, lon = 2}) ok, wrong = pcall(mapview.getBounds) end"));
        // The MapView and its googleMap both appear asynchronously, so both are awaited.
        settle(() -> findClass(root, MapView.class) != null && findClass(root, MapView.class).googleMap != null);
        ((Function) Interpreter.functionsByName.get("change")).execute(null);
        MapView view = findClass(root, MapView.class);
        // removePin drops p1 and addPin appends p3, leaving p2 then p3.
        settle(() -> view.overlays.size() == 2 && "p3".equals(view.overlays.get(1).key));
        assertEquals("p2 p3", view.overlays.get(0).key + " " + view.overlays.get(1).key);
        // One marker for each pin that remains.
        assertEquals(2, view.googleMap.markers.size());
        // pcall(mapview.getBounds) without a map fails with a message that names getBounds.
        assertTrue(String.valueOf(Interpreter.functionsByName.get("wrong")).contains("getBounds"));
    }
}
