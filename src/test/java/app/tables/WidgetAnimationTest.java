package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A widget's animation as an app's script plays it (createAnimation, a user widget's animate): the
 * widget goes through the definition's steps after the config's delay, ends in the last step's state
 * and runs the app's start and end callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAnimationTest {

    /**
     * A user widget, a card 120 by 60 dp at 10, 10, whose plain numbers are pixels (the sizes that
     * the animation sets); the class name is Card and a number, as each class registers once.
     */
    private static final String APP = "var log = []; var cardBox;"
            + "var _kony = {mvc: {initializeMasterController: function (type, id, args) {"
            + " var card = cardBox = FlexContainer({id: id, layoutType: 2, defaultUnitSize: 'px'});"
            + " kony.ui.FlexContainer.add(card, Label({id: id + 'Text', text: 'Card'})); return card; }}};"
            + "kony.application.registerMaster({namespace: 'com.test', classname: 'com.test.CARD', name: 'CARD'});"
            + "var card = new com.test.CARD({id: 'card'}, {}, {});"
            + "card.left = '10dp'; card.top = '10dp'; card.width = '120dp'; card.height = '60dp';"
            + "var host = FlexContainer({id: 'host', width: '100%', height: '300dp'});"
            + "kony.ui.FlexContainer.add(host, card);"
            + "var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, host); showForm(form);"
            + "var anim = createAnimation({0: {opacity: 1, left: 10}, 50: {opacity: 0.7},"
            + " 100: {opacity: 0.4, left: 150, width: 160, top: 60}});"
            + "var callbacks = {animationStart: function (w) { log.push('start ' + w.id); },"
            + " animationEnd: function (w) { log.push('end ' + w.id); }};";

    @Test
    public void anAnimatedWidgetEndsInTheLastStepsStateAndRunsItsCallbacks() {
        View root = show();
        View card = (View) find(root, "Card").getParent();
        js("card.animate(anim, {duration: 1, delay: 0.2}, callbacks)");
        settle(() -> "start card,end card".equals(js("log.join()")));
        layout(root);
        assertEquals("start card,end card", js("log.join()"));
        assertEquals(0.4f, card.getAlpha(), 0.001f);
        assertEquals(dp(150), card.getX(), 0.5f);
        assertEquals(dp(60), card.getY(), 0.5f);
        assertEquals(dp(160), card.getWidth());
        assertEquals(dp(60), card.getHeight());
    }

    /**
     * Nothing moves within the delay; then each property goes from step to step (opacity through
     * its middle step), a property that only the last step gives from the view's own value.
     */
    @Test
    public void anAnimationGoesThroughItsStepsAfterItsDelay() {
        View root = show();
        View card = (View) find(root, "Card").getParent();
        AnimationSet set = AnimationFactory.play((LuaWidget) js("cardBox"), (LuaTable) js("anim"),
                js("({duration: 1, delay: 0.2})"), null);
        Transformation shown = new Transformation();
        set.getTransformation(set.getStartTime() + 150, shown);
        layout(root);
        assertEquals(1f, card.getAlpha(), 0.001f);
        assertEquals(dp(120), card.getWidth());
        assertEquals(0f, translationX(shown), 0.5f);
        set.getTransformation(set.getStartTime() + 450, shown);
        layout(root);
        assertEquals(0.85f, card.getAlpha(), 0.01f);
        assertEquals(dp(120) + (dp(160) - dp(120)) / 4, card.getWidth(), 1);
        assertEquals((dp(150) - dp(10)) / 4f, translationX(shown), 1);
        set.getTransformation(set.getStartTime() + 950, shown);
        assertEquals(0.55f, card.getAlpha(), 0.01f);
    }

    private static float translationX(Transformation shown) {
        float[] values = new float[9];
        shown.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void aDefinitionTheCodeRejectsGivesItsError() {
        show();
        Object message = js("var m; try { createAnimation({0: {opacity: 1}}, {}); } catch (e) { m = e.message; } m");
        assertTrue(String.valueOf(message), String.valueOf(message).endsWith("Invalid parameters specified for widget createAnimation()"));
    }

    private static int cards;

    /** Starts the program with its app, then shows APP's card. */
    private static View show() {
        // MvcBridge keeps the MVC function of the VM that asked first (each test starts one).
        MvcBridge.initMasterControllerFn = null;
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        View root = activity.getWindow().getDecorView();
        settle(() -> find(root, "Tap") != null);
        js(APP.replace("CARD", "Card" + (++cards)));
        settle(() -> find(root, "Card") != null);
        layout(root);
        return root;
    }

    /** Lays the screen out, as the host's next frame does. */
    private static void layout(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    private static int dp(int dp) {
        return CellStyle.dpToPx(dp);
    }

    private static Object js(String script) {
        return KonyJSVM.evaluate(script, "test.js");
    }

    /** Runs the main looper, with the app's threads running beside it, until done (10 s at most). */
    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The shown text view whose text is text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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
