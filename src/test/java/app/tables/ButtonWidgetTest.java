package app.tables;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonWidgetTest {

    @Test
    public void aButtonShowsItsSkinAndItsFocusSkinWhenPressed() {
        // Sets up the KonyMain activity before any widget or theme is used.
        Robolectric.buildActivity(KonyMain.class).setup();
        ThemeManager.loadDefaultTheme();
        LuaTable main = new LuaTable();
        main.setTable("text", "Go");
        main.setTable("skin", "sknButton");
        main.setTable("focusSkin", "sknButtonFocus");
        // The widget's view may be a container, so find walks the view tree for the button itself.
        KonyButton button = find(new ButtonWidget(main).getWidget());
        int plain = button.getCurrentTextColor();
        button.setPressed(true);
        int pressed = button.getCurrentTextColor();
        assertEquals(ThemeManager.resolveStyle("sknButton").getTextColor(), plain);
        assertEquals(ThemeManager.resolveStyle("sknButtonFocus").getTextColor(), pressed);
        // Beyond matching the theme, the plain text colour is pinned to opaque white.
        assertEquals(0xFFFFFFFF, plain);
    }

    /**
     * Depth-first in child order. Returns the first KonyButton found, or null when there is none.
     */
    private static KonyButton find(View view) {
        if (view instanceof KonyButton) {
            return (KonyButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KonyButton found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
