package app.tables;

import com.kony.sdk.client.KonyClient;
import com.solvavo.apm.KonyAPMCrashReporter;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: the metrics service object of the maker's service SDK (not served here; on the device
 * it reports to the maker's cloud). ServiceClientBridge.createController makes it through its
 * script class (AnalyticsLib); EventDispatchThread runs the scripts' calls (handleCall*, with this
 * object at args[0]) and the runtime's APM events (handleEvent) on its thread, in order. Each event
 * becomes a record in the queue; the queue goes to the service's KonyClient at once in "Instant"
 * mode, else when a batch is full or on flushEvents. Once ready it installs the crash reporter,
 * queues the report that a crash of an earlier run left, and hears the runtime's widget events
 * through an ApmEventReporter.
 */
public class AnalyticsObject extends KonyJSObject {
    /** The flow tag (setFlowTag; read by getFlowTag). */
    public Object tag;
    /** The events that are tracked (setEventTracking; read by getEventTracking). */
    public Object payload;
    final ArrayList<JSONObject> queue = new ArrayList<JSONObject>();

    private final ServiceClientBridge service;
    private ApmEventReporter reporter;
    private int state;
    private String sessionId = UUID.randomUUID().toString();
    private String userId;
    private boolean instant;
    private int batchSize = 50;
    private int maxEvents = 1000;

    public AnalyticsObject(Object[] params) {
        service = params != null && params.length > 0 && params[0] instanceof ServiceClientBridge
                ? (ServiceClientBridge) params[0] : null;
    }

    public void setState(int state) {
        this.state = state;
        if (state == ServiceClientBridge.STATE_READY && reporter == null) {
            reporter = new ApmEventReporter(this);
            WidgetEventHub.addListener(reporter);
            KonyAPMCrashReporter.install();
            KonyAPMCrashReporter.CrashReport crash = KonyAPMCrashReporter.loadPendingReport();
            if (crash != null) {
                JSONObject record = record("Crash", crash.exceptionName, null, null);
                put(record, "metaData", crash.threadDump);
                add(record);
                EventDispatchThread.dispatchCall(15, new Object[] {this});
            }
        }
    }

    /** An app's event type: any name (the SDK's list of types is not known here). */
    public boolean isValidEventType(String eventType) {
        return eventType != null && !eventType.isEmpty();
    }

    /** Whether events of this sub type are tracked: all are, unless setEventTracking named some. */
    public boolean isAllowed(String subEventType) {
        if (!(payload instanceof LuaTable)) {
            return true;
        }
        LuaTable tracked = (LuaTable) payload;
        return tracked.list.contains(subEventType) || tracked.map.containsKey(subEventType);
    }

    /** The script object is gone: what is queued is sent, and the runtime's events are no longer heard. */
    public synchronized void release() {
        flush();
        WidgetEventHub.removeListener(reporter);
        reporter = null;
    }

    // setSessionId(id); without an id a new session is made.
    public void handleCallZero(Object[] args) {
        Object id = arg(args, 1);
        sessionId = id instanceof String ? (String) id : UUID.randomUUID().toString();
    }

    // setUserId(id)
    public void handleCallOne(Object[] args) {
        userId = (String) arg(args, 1);
    }

    // setEventConfig(reportingMode, batchSize, maxEventsInQueue)
    public synchronized void handleCallTwo(Object[] args) {
        instant = "Instant".equalsIgnoreCase((String) arg(args, 1));
        if (arg(args, 2) instanceof Double) {
            batchSize = Math.max(1, ((Double) arg(args, 2)).intValue());
        }
        if (arg(args, 3) instanceof Double) {
            maxEvents = Math.max(1, ((Double) arg(args, 3)).intValue());
        }
        sendIfDue();
    }

    // sendEvent(eventType, subEventType, metaData)
    public void handleCallThree(Object[] args) {
        JSONObject record = record(String.valueOf(arg(args, 1)), text(arg(args, 2)), null, null);
        put(record, "metaData", arg(args, 3));
        add(record);
    }

    // setFlowTag(tag): dispatchCall has set it already.
    public void handleCallFour(Object[] args) {
    }

    // clearFlowTag()
    public void handleCallSix(Object[] args) {
        tag = null;
    }

    // reportError(errorCode, errorType, errorMessage, errorDetails)
    public void handleCallSeven(Object[] args) {
        add(problem("Error", args));
    }

    // reportHandledException(exceptionCode, exceptionType, exceptionMessage, exceptionDetails)
    public void handleCallEight(Object[] args) {
        add(problem("Exception", args));
    }

    // setEventTracking(table or nil): dispatchCall has set it already; nil tracks all again.
    public void handleCallNine(Object[] args) {
        if (payload == LuaNil.nil) {
            payload = null;
        }
    }

    // flushEvents()
    public synchronized void handleCallEleven(Object[] args) {
        flush();
    }

    // sendCustomMetrics(name, metrics)
    public void handleCallTwelve(Object[] args) {
        JSONObject record = record("CustomMetrics", text(arg(args, 1)), null, null);
        put(record, "metrics", arg(args, 2));
        add(record);
    }

    // The runtime's end of a session: what is queued is sent.
    public synchronized void handleCallFourteen() {
        flush();
    }

    /** An event that the runtime reports; the event goes back to its pool. */
    public void handleEvent(KonyAPMEvent event) {
        JSONObject record = record(event.eventType, event.subEventType, event.formId, event.widgetId);
        put(record, "flowTag", event.flowTag);
        put(record, "metaData", event.metaData);
        event.recycle();
        add(record);
    }

    private JSONObject problem(String type, Object[] args) {
        JSONObject record = record(type, null, null, null);
        put(record, "code", arg(args, 1));
        put(record, "type", arg(args, 2));
        put(record, "message", arg(args, 3));
        put(record, "details", arg(args, 4));
        return record;
    }

    private JSONObject record(String eventType, String subEventType, String formId, String widgetId) {
        JSONObject record = new JSONObject();
        put(record, "time", Long.valueOf(System.currentTimeMillis()));
        put(record, "session", sessionId);
        put(record, "user", userId);
        put(record, "eventType", eventType);
        put(record, "subEventType", subEventType);
        put(record, "formId", formId);
        put(record, "widgetId", widgetId);
        put(record, "flowTag", tag instanceof String ? tag : null);
        return record;
    }

    private synchronized void add(JSONObject record) {
        queue.add(record);
        while (queue.size() > maxEvents) {
            queue.remove(0);
        }
        sendIfDue();
    }

    private void sendIfDue() {
        if (instant || queue.size() >= batchSize) {
            flush();
        }
    }

    // The queue goes to the service's client; it stays while there is none.
    private void flush() {
        KonyClient client = service == null ? null : service.getClient();
        if (queue.isEmpty() || client == null || state != ServiceClientBridge.STATE_READY) {
            return;
        }
        if (client.sendMetrics(new JSONArray(queue))) {
            queue.clear();
        }
    }

    private static Object arg(Object[] args, int i) {
        return args != null && args.length > i ? args[i] : null;
    }

    private static String text(Object value) {
        return value == null || value == LuaNil.nil ? null : String.valueOf(value);
    }

    private static void put(JSONObject record, String key, Object value) {
        if (value == null || value == LuaNil.nil) {
            return;
        }
        try {
            record.put(key, value instanceof LuaTable ? JsonLibrary.toJson((LuaTable) value) : value);
        } catch (JSONException e) {
            // a value that JSON cannot hold is left out
        }
    }
}
