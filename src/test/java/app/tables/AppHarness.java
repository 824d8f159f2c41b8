package app.tables;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests share: the program started as it starts (KonyMain with the example app of the
 * assets), scripts run on the app's VM, the loopers settled, views found by text or class, taps.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the program and waits for the example app's form; gives the screen's root view. */
    public static View start() {
        // The "Tap" text shows once the example app's form is on screen.
        View root = Robolectric.buildActivity(KonyMain.class).setup().get().getWindow().getDecorView();
        settle(() -> find(root, "Tap") != null);
        return root;
    }

    /** Runs the script on the app's JavaScript VM and gives its value. */
    public static Object js(String script) {
        return KonyJSVM.evaluate(script, "test.js");
    }

    /** Runs the main looper, with the app's threads running beside it, until done (10 s at most). */
    public static void settle(BooleanSupplier done) {
        // 500 steps of 20 ms sleep make the 10 s. The looper clock moves 100 ms per step, 50 s in
        // all.
        settle(done, 500);
    }

    /** The same for at most the steps given, each 20 ms of the app's threads and 100 ms of the looper. */
    public static void settle(BooleanSupplier done, int steps) {
        // done is checked before each step, so a condition that already holds costs no sleep or
        // looper time.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            // Advances the paused main looper's clock and runs the tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lays the screen out, as the host's next frame does. */
    public static void layout(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        // EXACTLY makes the root take the full screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The shown text view whose text, or else hint, is text; null when there is none. */
    public static View find(View view, String text) {
        // Subtrees that are hidden or gone are never searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The hint counts only when the view's text is empty.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        // Depth-first: the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    public static <T> T findClass(View view, Class<T> type) {
        // The root view itself can be the match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findClass(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap at x, y of the view: down, then up. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time. The up event's time is 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the view as a tap on it does: the first view from it up that takes clicks. */
    public static void click(View view) {
        // A clickable view must be on the path up. Above the root, the parent is not a View and
        // the cast throws.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
