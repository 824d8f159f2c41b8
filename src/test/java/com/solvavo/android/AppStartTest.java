/*
 * Starts the main activity under Robolectric and checks what the bundled script app shows: library
 * results, worker replies, widget events, an alert, a form change and a terminated worker. Each
 * test calls start, which builds the activity and waits until the startup output is on screen.
 * settle and pause both go through run, which alternates a short real sleep, letting the app's own
 * threads advance, with idling the main looper. find and text then read the visible view tree by
 * the text it shows.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The example app of the assets (js/app.js), started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void javascriptAppRunsLibrariesAndWorkers() {
        View root = start();
        // The prefix ends in a space, so this reads the whole first visible line starting with
        // "rep: ", with every library result on it; no such view gives "".
        String output = text(root, "rep: ");
        assertTrue(output, output.contains("rep: ababab"));
        assertTrue(output, output.contains("rep(null, 2) failed: com.solvavo.vm.LuaError: 101Errorbad argument #1 to 'rep'"));
        // The broken worker's script threw: its KonyJSException reached the app's error listener.
        assertTrue(output, output.contains("worker error at line 2"));
        // text returns the full line, so this also checks that nothing follows the worker's reply.
        assertEquals("worker: pingping", text(root, "worker: "));
    }

    @Test
    public void widgetsAnswerTheUser() {
        View root = start();
        assertTrue(text(root, "rep: ").contains("Label() failed: com.solvavo.vm.LuaError: 900nullInvalid parameters specified for widget Label()"));

        // The click runs the button's handler, but the script's answer arrives through the looper,
        // so the check waits in settle instead of asserting at once.
        find(root, "Tap").performClick();
        settle(() -> find(root, "Tapped: Tap") != null);
        // getLatestDialog gives the most recently created dialog, here the alert the tap opened.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The alert's views live in the dialog's own window, not under root, so the search starts
        // from the dialog's decor view.
        assertNotNull(find(alert.getWindow().getDecorView(), "Hello from the app"));
        find(alert.getWindow().getDecorView(), "OK").performClick();
        settle(() -> !alert.isShowing());
        assertFalse(alert.isShowing());

        find(root, "Next form").performClick();
        settle(() -> find(root, "This is the second form") != null);
        assertNotNull(find(root, "This is the second form"));
        // find skips views that are not VISIBLE, so a first form that is hidden or removed both
        // give null here.
        assertNull(find(root, "Tap"));
    }

    @Test
    public void aTerminatedWorkerAnswersNoMore() {
        start();
        // A listener added and then removed hears nothing.
        KonyJSVM.evaluate("var replies = 0; var w = new WorkerThread('workers/echo.js');"
                + " w.addEventListener('message', function (e) { replies++; });"
                + " var removed = function (e) { replies++; }; w.addEventListener('message', removed);"
                + " w.removeEventListener('message', removed); w.postMessage('a');", "t.js");
        // Numbers come back from the VM as Double, so the count is compared with Double 1; if the
        // removed listener still heard the echo, replies would reach 2.
        settle(() -> Double.valueOf(1).equals(KonyJSVM.evaluate("replies", "r.js")));
        KonyJSVM.evaluate("w.terminate()", "t.js");
        // pause gives the terminated worker 25 rounds to deliver anything before the next step.
        pause();
        KonyJSVM.evaluate("w.postMessage('b')", "t.js");
        pause();
        // Still one reply: the 'b' posted after terminate produced no message.
        assertEquals(1.0, KonyJSVM.evaluate("replies", "r.js"));
    }

    /**
     * setup takes the activity through create, start and resume; if the startup output never
     * appears, start returns anyway and the test's asserts fail.
     */
    private static View start() {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        View root = activity.getWindow().getDecorView();
        settle(() -> find(root, "worker: pingping") != null && text(root, "rep: ").contains("worker error"));
        return root;
    }

    /** Runs the main looper, with the app's threads running beside it, until done (10 s at most). */
    private static void settle(BooleanSupplier done) {
        // The condition is checked before every step, so one that already holds costs no sleep.
        run(done, 500);
    }

    /** Runs the main looper and the app's threads for about half a second. */
    private static void pause() {
        // done never becomes true, so all 25 steps run: 25 times 20 ms of real sleep.
        run(() -> false, 25);
    }

    private static void run(BooleanSupplier done, int steps) {
        // The loop ends at the first true check or after the last step, without failing; callers
        // assert afterwards.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            try {
                // Real sleep lets the app's background threads run; idleFor then moves the paused
                // main looper's clock 100 ms ahead and runs the messages due by then.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(View root, String prefix) {
        // find returns only TextViews or null, so the cast holds.
        TextView view = (TextView) find(root, prefix);
        return view == null ? "" : view.getText().toString();
    }

    /** The shown text view whose text is text, or starts with it when text ends in a space. */
    private static View find(View view, String text) {
        // A hidden view prunes its whole subtree, so text on a hidden form never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            // A trailing space marks a prefix: "rep: " matches "rep: ababab…", while "Tap" matches
            // only "Tap" and not "Tapped: Tap".
            if (text.endsWith(" ") ? shown.startsWith(text) : shown.equals(text)) {
                return view;
            }
        }
        // Children are searched depth first in order and the first match wins; for a leaf the
        // condition fails at once, so no cast of a non-group happens.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
