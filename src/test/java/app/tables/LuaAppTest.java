package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        shadowOf(((HandlerThread) KonyMain.bЯ042F042F042FЯЯЯЯ().b04170417ЗЗ0417З0417З()).getLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(root, "Not tapped"));
        find(root, "Tap").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(root, "Tapped btn"));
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
        settle(() -> mapView(root) != null && mapView(root).googleMap != null);
        ((Function) Interpreter.functionsByName.get("change")).execute(null);
        MapView view = mapView(root);
        settle(() -> view.overlays.size() == 2 && "p3".equals(view.overlays.get(1).key));
        assertEquals("p2 p3", view.overlays.get(0).key + " " + view.overlays.get(1).key);
        assertEquals(2, view.googleMap.markers.size());
        assertTrue(String.valueOf(Interpreter.functionsByName.get("wrong")).contains("getBounds"));
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = mapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
