/*
 * Checks two paths to the metrics object. A widget event dispatched on WidgetEventHub must reach
 * the AnalyticsObject's queue through ApmEventReporter and carry its form. The analytics library's
 * numbered methods must reject bad arguments with numbered errors and keep a flow tag until it is
 * cleared. Every test shares one AnalyticsObject and one reporter built over it. turnOn sets the
 * ready flag and starts the dispatch thread first; turnOff unregisters the reporter and clears the
 * flag, so no listener or flag is left for the next test.
 */
package app.tables;

import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.apm.KonyAPM;
import com.solvavo.vm.LuaError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * APM: the runtime's widget events go through ApmEventReporter and EventDispatchThread to the metrics
 * object. ServiceClientBridge.createController turns APM on once it has made that object, which it
 * makes by a class name that is a hidden string; the tests turn APM on as it does.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmTest {
    private final AnalyticsObject metrics = new AnalyticsObject(new Object[0]);
    private final ApmEventReporter reporter = new ApmEventReporter(metrics);

    @Before
    public void turnOn() {
        KonyAPM.setReadyFlag(true);
        EventDispatchThread.ensureStarted();
    }

    @After
    public void turnOff() {
        WidgetEventHub.removeListener(reporter);
        KonyAPM.setReadyFlag(false);
    }

    @Test
    public void aWidgetEventReachesTheMetricsQueueWithItsForm() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        // The event has to carry a form, so the test waits for the activity to show its first form
        // before the reporter starts listening.
        settle(() -> activity.getCurrentForm() != null, 100);
        WidgetEventHub.addListener(reporter);
        WidgetEventHub.dispatchWidgetEvent(activity.getCurrentForm(), "onClick", null, null);
        // Events are delivered on EventDispatchThread, not on the caller's thread. The test
        // therefore polls up to 100 times at 20 ms, about two seconds, before it requires exactly
        // one queued event.
        for (int i = 0; i < 100 && metrics.queue.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, metrics.queue.size());
        JSONObject event = metrics.queue.get(0);
        assertEquals("onClick", event.getString("eventType"));
        // The widget that was dispatched is the current form itself, so the widget id and the form
        // id are both the form's id, "first".
        assertEquals("first", event.getString("widgetId"));
        assertEquals("first", event.getString("formId"));
    }

    @Test
    public void analyticsCallsCheckTheirArgumentsAndKeepTheFlowTag() throws Exception {
        AnalyticsLib lib = new AnalyticsLib();
        // Method 3 given only the metrics object must fail with code 100. Methods 2 and 12, each
        // given an argument they reject, must fail with code 101.
        assertError(100, lib, 3, new Object[] {metrics});
        assertError(101, lib, 2, new Object[] {metrics, "Sometimes"});
        assertError(101, lib, 12, new Object[] {metrics, "name", "not a table"});
        // Method 4 sets the tag to "checkout", method 6 reads it back and method 5 clears it. The
        // clear is seen only later, so the loop polls metrics.tag until it is null before reading
        // again.
        lib.execute(4, new Object[] {metrics, "checkout"});
        assertArrayEquals(new Object[] {"checkout"}, lib.execute(6, new Object[] {metrics}));
        lib.execute(5, new Object[] {metrics});
        for (int i = 0; i < 100 && metrics.tag != null; i++) {
            Thread.sleep(20);
        }
        assertEquals(null, lib.execute(6, new Object[] {metrics})[0]);
    }

    /**
     * Fails unless the call throws a LuaError with the expected code. The error's own message is
     * used as the assertion message, so a wrong code shows what the library reported.
     */
    private static void assertError(int code, AnalyticsLib lib, int method, Object[] args) {
        try {
            lib.execute(method, args);
            fail("no error from method " + method);
        } catch (LuaError e) {
            assertEquals(e.getErrorMessage(), code, e.getErrorCode());
        }
    }
}
