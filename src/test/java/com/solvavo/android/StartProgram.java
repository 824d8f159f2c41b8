package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric, the host here: launches KonyMain, lets the main looper
 * run for about three seconds, prints the view tree and writes the screen as a PNG (system
 * property start.png, default target/screen.png). start.clicks names, comma-separated, the texts of
 * views to click one after the other, as a user would (in the dialog that shows, else on the screen);
 * the view tree is printed after each. "<back>" among them presses Back: an activity that finishes is
 * destroyed, as the host would.
 * Run with: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
        KonyMain activity = controller.get();
        settle();
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        for (String text : System.getProperty("start.clicks", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            if (text.equals("<back>")) {
                activity.onBackPressed();
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                }
                settle();
                System.out.println("back: " + (activity.isDestroyed() ? "the activity is destroyed" : "the activity stays"));
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View target = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root, text);
            target = target != null ? target : find(root, text);
            System.out.println("click \"" + text + "\": " + (target != null && click(target)));
            settle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), 1);
            }
            print(root, 0);
        }

        // start.drags names, comma-separated, NAME:DX:DY: a finger is put on the middle of the shown
        // view whose text is NAME (in the dialog that shows, else on the screen), or else whose
        // class is NAME as the tree prints it, moved by DX, DY pixels and lifted (0:0 is a tap).
        for (String drag : System.getProperty("start.drags", "").split(",")) {
            String[] parts = drag.split(":");
            if (parts.length < 3) {
                continue;
            }
            String name = drag.substring(0, drag.length() - parts[parts.length - 1].length() - parts[parts.length - 2].length() - 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
            View target = find(window, name);
            if (target == null) {
                target = findClass(window = root, name);
            }
            if (target != null) {
                drag(window, target, Float.parseFloat(parts[parts.length - 2]), Float.parseFloat(parts[parts.length - 1]));
            }
            System.out.println("drag \"" + drag + "\": " + (target != null));
            settle();
            print(root, 0);
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (root.getWidth() == 0 || root.getHeight() == 0 || root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        // State animations (a box's tick, a radio button's dot) drawn as they end.
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getPath());
    }

    /** Lets the main looper and the app's threads run for about three seconds. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
        for (int ms = 0; ms < 3000; ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Clicks the view as a tap on it does: a row of a list as the list's item, else the view or, when
     * it takes no clicks, the first of its parents that does.
     */
    private static boolean click(View view) {
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.performClick();
    }

    /** A finger's touches through the window's root: down on the target's middle, moves, up. */
    private static void drag(View window, View target, float dx, float dy) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The shown view under view whose class is name (its simple name), or null. */
    private static View findClass(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getClass().getSimpleName().equals(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findClass(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view under view whose text is text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" INVISIBLE");
        } else if (view.getVisibility() == View.GONE) {
            line.append(" GONE");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
