/*
 * Tests a button widget built from a LuaTable under Robolectric: its text colour follows the skin
 * and switches to the focus skin while pressed, a bad image set after a good one still leaves
 * pixels drawn, a portrait bitmap sets the height from the width, and a border set on an already
 * sized SkinDrawable is drawn. The button tests start the activity, build the widget, then reach
 * the KonyButton inside its view through find.
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ButtonWidgetTest {

    @Test
    public void aButtonShowsItsSkinAndItsFocusSkinWhenPressed() {
        Robolectric.buildActivity(KonyMain.class).setup();
        ThemeManager.loadDefaultTheme();
        LuaTable main = new LuaTable();
        main.setTable("text", "Go");
        main.setTable("skin", "sknButton");
        main.setTable("focusSkin", "sknButtonFocus");
        KonyButton button = find(new ButtonWidget(main).getWidget());
        int plain = button.getCurrentTextColor();
        // Pressing changes the view's drawable state, which is what moves the text colour to the
        // focus skin's.
        button.setPressed(true);
        int pressed = button.getCurrentTextColor();
        assertEquals(ThemeManager.resolveStyle("sknButton").getTextColor(), plain);
        assertEquals(ThemeManager.resolveStyle("sknButtonFocus").getTextColor(), pressed);
        // Pins the plain colour to opaque white, so the test fails even if the button and
        // resolveStyle agree on a wrong value.
        assertEquals(0xFFFFFFFF, plain);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatFailsToDecodeLeavesTheButtonDrawingItsImage() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable main = new LuaTable();
        main.setTable("text", "Go");
        KonyButton button = find(new ButtonWidget(main).getWidget());
        button.setImageBytes(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        button.updateBackground();
        // Three bytes that are no image; after this update the button must still draw.
        button.setImageBytes(new byte[] {1, 2, 3});
        button.updateBackground();
        button.layout(0, 0, 100, 100);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(screen));
        // The bitmap starts all zero, so any non-zero centre pixel shows something was drawn.
        assertNotEquals(0, screen.getPixel(50, 50));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPortraitImageKeepsItsShapeInTheButton() {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable main = new LuaTable();
        main.setTable("text", "Go");
        KonyButton button = find(new ButtonWidget(main).getWidget());
        button.setImageBitmap(Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888));
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The width is fixed at 100 and the height is left to the button, so the 20 by 40 bitmap
        // keeps its ratio: 100 * 40 / 20 = 200.
        assertEquals(200, button.getMeasuredHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBorderSetOnASkinAlreadySizedIsDrawn() {
        SkinDrawable skin = new SkinDrawable(0);
        skin.setBounds(0, 0, 40, 40);
        // The stroke comes after setBounds, which is the order under test; x = 1 lies inside the 4
        // px band on the left edge.
        skin.setStrokeInset(4, 0xFFFF0000);
        Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        skin.draw(new Canvas(screen));
        assertEquals(0xFFFF0000, screen.getPixel(1, 20));
    }

    /**
     * Depth-first, in child order, the view itself first; gives the first KonyButton or null.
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
