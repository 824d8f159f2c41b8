package app.tables;

import com.kony.sdk.client.KonyClient;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics service object of a service client (ServiceClientBridge.createController, or new from
 * scripts through AnalyticsLib). EventDispatchThread runs its calls (handleCall*, with the object at
 * args[0] and the script's arguments after it) and the runtime's APM events (handleEvent) on its
 * thread, in order. Events are kept as records and sent in batches through the client's KonyClient,
 * at once in "Instant" mode, else ("Buffer") when the batch is full or on flushEvents.
 */
public class AnalyticsObject extends KonyJSObject {

    private static final Set<String> EVENT_TYPES = new HashSet<String>(Arrays.asList("FormEntry", "FormExit",
            "Touch", "ServiceRequest", "ServiceResponse", "Gesture", "Orientation", "Error", "Exception", "Crash",
            "Custom", "ServiceCall", "CustomMetrics"));

    private static final int DEFAULT_BATCH_SIZE = 50;
    private static final int DEFAULT_MAX_EVENTS = 1000;

    /** The flow tag (setFlowTag; read by getFlowTag). */
    public Object tag;
    /** The event tracking table (setEventTracking; read by getEventTracking). */
    public Object payload;

    private final ServiceClientBridge service;
    private int state;
    private String sessionId = UUID.randomUUID().toString();
    private String userId;
    private boolean instant;
    private int batchSize = DEFAULT_BATCH_SIZE;
    private int maxEvents = DEFAULT_MAX_EVENTS;
    private final ArrayList<JSONObject> events = new ArrayList<JSONObject>();

    public AnalyticsObject(Object[] params) {
        if (params != null && params.length > 0 && params[0] instanceof ServiceClientBridge) {
            service = (ServiceClientBridge) params[0];
        } else {
            service = null;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isValidEventType(String eventType) {
        return EVENT_TYPES.contains(eventType);
    }

    /** Whether events of this sub type are tracked: all are, unless setEventTracking listed some. */
    public boolean isAllowed(String subEventType) {
        if (!(payload instanceof LuaTable)) {
            return true;
        }
        LuaTable tracked = (LuaTable) payload;
        return tracked.list.contains(subEventType) || tracked.map.containsKey(subEventType);
    }

    /** Sends what is still queued and lets go of the events. */
    public synchronized void release() {
        flush();
        events.clear();
    }

    // setSessionId(id): a new session; without an id one is made.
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

    // setFlowTag(tag): dispatchCall has set tag already.
    public void handleCallFour(Object[] args) {
        Object value = arg(args, 1);
        if (value != null && value != LuaNil.nil) {
            tag = value;
        }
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

    // setEventTracking(table or nil): dispatchCall has set payload already.
    public void handleCallNine(Object[] args) {
        Object value = arg(args, 1);
        payload = value == LuaNil.nil ? null : value;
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

    // Sends what is queued (the runtime's end of a session).
    public synchronized void handleCallFourteen() {
        flush();
    }

    /** An event that the runtime reports (KonyAPMEvent); the event goes back to its pool. */
    public void handleEvent(KonyAPMEvent event) {
        JSONObject record = record(event.eventType, event.subEventType, event.formId, event.widgetId);
        if (event.flowTag != null) {
            put(record, "flowTag", event.flowTag);
        }
        put(record, "metaData", event.metaData);
        event.recycle();
        add(record);
    }

    private JSONObject problem(String type, Object[] args) {
        JSONObject record = record(type, null, null, null);
        put(record, "errcode", arg(args, 1));
        put(record, "errtype", arg(args, 2));
        put(record, "errmsg", arg(args, 3));
        put(record, "errdetails", arg(args, 4));
        return record;
    }

    private JSONObject record(String eventType, String subEventType, String formId, String widgetId) {
        JSONObject record = new JSONObject();
        put(record, "ts", Long.valueOf(System.currentTimeMillis()));
        put(record, "sessionId", sessionId);
        put(record, "userId", userId);
        put(record, "eventType", eventType);
        put(record, "subType", subEventType);
        put(record, "formId", formId);
        put(record, "widgetId", widgetId);
        put(record, "flowTag", tag instanceof String ? tag : null);
        return record;
    }

    private synchronized void add(JSONObject record) {
        events.add(record);
        // The oldest events give way when the queue is full.
        while (events.size() > maxEvents) {
            events.remove(0);
        }
        sendIfDue();
    }

    private void sendIfDue() {
        if (instant || events.size() >= batchSize) {
            flush();
        }
    }

    // Sends the queued events through the service's client; they stay queued while there is none.
    private void flush() {
        KonyClient client = service == null ? null : service.getClient();
        if (events.isEmpty() || client == null || state != ServiceClientBridge.STATE_READY) {
            return;
        }
        JSONArray batch = new JSONArray();
        for (JSONObject record : events) {
            batch.put(record);
        }
        if (client.sendMetrics(batch)) {
            events.clear();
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
            if (value instanceof LuaTable) {
                record.put(key, JsonConverter.toValue(value));
            } else {
                record.put(key, value);
            }
        } catch (JSONException e) {
            // a value JSON cannot hold is left out
        }
    }
}
