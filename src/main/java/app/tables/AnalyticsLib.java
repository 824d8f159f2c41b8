/*
 * Exposes analytics operations to scripts by position in methodNames: execute receives that
 * position, checks the arguments and forwards the call to EventDispatchThread.dispatchCall with an
 * operation number. In every case params[0] holds the target instance and the script arguments
 * start at params[1]. Failed checks raise LuaError with code 100 for too few arguments and 101 for
 * a wrong type or value. Only the two getters return a one-element array; all other operations
 * return null.
 */
package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AnalyticsLib extends JSLibrary {
    /**
     * The position of each name here is the index execute receives, so reordering or inserting
     * names changes which case runs.
     */
    public static final String methodNames[] = {"setSessionId", "setUserId", "setEventConfig", "sendEvent",
            "setFlowTag", "clearFlowTag", "getFlowTag", "reportError", "reportHandledException", "setEventTracking", "getEventTracking",
            "flushEvents", "sendCustomMetrics"};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object createInstance(Object[] appContext, long jObject) {
        // Construction failures are rethrown as LuaError code 103, carrying the original exception
        // message.
        KonyJSObject ins = null;
        try {
            ins = new AnalyticsObject(appContext);
            ins.setJSObject(jObject);
        } catch (Exception e) {
            throw new LuaError(103, "Error", e.getMessage());
        }
        return ins;
    }

    @Override
    public Object[] execute(int index, Object[] params) {
        // For every case except the flow-tag pair, the script index is passed on unchanged as the
        // dispatcher's operation number.
        int opType = index;
        // Stays null unless the operation returns a value, as getFlowTag and getEventTracking do.
        Object[] lua = null;
        switch (index) {
            case 0: // setSessionId
                EventDispatchThread.dispatchCall(opType, params);
                break;
            case 1: // setUserId
            {
                // Only the count and the type of params[1] are checked here; anything beyond
                // params[1] is forwarded without checks.
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
                } else {
                    if (!(params[1] instanceof String)) {
                        throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
                    }
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            }
            case 2: // setEventConfig
            {
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
                } else {
                    if (!(params[1] instanceof String)) {
                        throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                    }
                    // The mode is matched without regard to case, so "buffer" and "INSTANT" pass
                    // while "Stream" raises code 101.
                    if (!((String) params[1]).equalsIgnoreCase("Buffer") && !((String) params[1]).equalsIgnoreCase("Instant")) {
                        throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
                    }
                    // The third and fourth arguments are optional, but when present each must be a
                    // Double, so ("Buffer", 10.0) passes and ("Buffer", "10") fails.
                    if (params.length > 2 && !(params[2] instanceof Double))
                        throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                    if (params.length > 3 && !(params[3] instanceof Double))
                        throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            }
            case 3: // sendEvent
                // A nil eventType is rejected before the instance's isValidEventType is asked, so
                // that check never receives nil.
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
                } else if (params[1] == LuaNil.nil ||
                        !((AnalyticsObject) params[0]).isValidEventType(params[1].toString())) {
                    throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            case 4: // setFlowTag
            {
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
                } else {
                    if (!(params[1] instanceof String)) {
                        throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
                    }
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            }
            case 5: // clearFlowTag
                // the dispatcher numbers clearFlowTag as 6 and getFlowTag as 5
                EventDispatchThread.dispatchCall(6, params);
                break;
            case 6: // getFlowTag
                // The dispatcher's value is wrapped as the single result, so the script gets one
                // return value even when it is null.
                Object res = EventDispatchThread.dispatchCall(5, params);
                lua = new Object[1];
                lua[0] = res;
                break;
            case 7: // reportError
                // At least five entries are needed, the instance plus four arguments; their types
                // are not checked here.
                if (params.length < 5) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            case 8: // reportHandledException
                if (params.length < 5) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            case 9: // setEventTracking
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
                } else {
                    // Nil is accepted alongside a LuaTable, so a script may pass nil explicitly;
                    // any other type raises code 101.
                    if (params[1] != LuaNil.nil && !(params[1] instanceof LuaTable)) {
                        throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
                    }
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
            case 10: // getEventTracking
                Object eventTrackingInfo = EventDispatchThread.dispatchCall(opType, params);
                lua = new Object[1];
                lua[0] = eventTrackingInfo;
                break;
            case 11: // flushEvents
                EventDispatchThread.dispatchCall(opType, params);
                break;
            case 12: // sendCustomMetrics
                // Needs a String in params[1] and a LuaTable in params[2], checked together so
                // either mismatch gives the same error.
                if (params.length < 3) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
                }
                if (!((params[1] instanceof String) && (params[2] instanceof LuaTable))) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
                }
                EventDispatchThread.dispatchCall(opType, params);
                break;
        }
        // The switch has no default, so an index outside 0 to 12 dispatches nothing and returns
        // null.
        return lua;
    }
}
