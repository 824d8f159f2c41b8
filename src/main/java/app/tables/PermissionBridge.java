/*
 * Exposes permission checks, permission requests and opening the app's system settings page as
 * three methods of a script library namespace. execute picks one by its position in getMethods. A
 * check runs synchronously and returns a one-element array holding a status table. A request runs
 * asynchronously, and its result is posted to the UI handler for the script callback. Both check
 * and request answer 50000 for a missing, non-numeric or unrecognised code, and both pass the code
 * through buildRequestFlags before calling RuntimePermissions.
 */
package app.tables;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The runtime permission methods of the kony.application namespace (the namespace that their
 * messages name), by the names of its three constants.
 */
public class PermissionBridge implements Library {
    /**
     * The order of these three names in getMethods fixes the indices 0, 1 and 2 that execute
     * dispatches on.
     */
    public static final String CHECK_PERMISSION = "checkPermission";
    public static final String REQUEST_PERMISSION = "requestPermission";
    public static final String OPEN_APP_SETTINGS = "openApplicationSettings";

    public String getNameSpace() {
        return "kony.application";
    }

    public String[] getMethods() {
        return new String[] {CHECK_PERMISSION, REQUEST_PERMISSION, OPEN_APP_SETTINGS};
    }

    /**
     * Any index other than 0 and 1, not only 2, opens the settings screen. Only the check returns
     * a value; the other two branches return null.
     */
    public Object[] execute(int index, Object[] params) {
        if (index == 0) {
            return checkPermission(params);
        }
        if (index == 1) {
            requestPermission(params);
        } else {
            openApplicationSettings(params);
        }
        return null;
    }

    public static Object[] checkPermission(Object[] params) {
        Hashtable permissionHashtable = null;
        Object[] returnTable = new Object[1];

        // STEP-1: Parameters Check - Proper Number & Type
        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.checkPermission()");
        }
        else if (params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof Number)) {
            // A missing, nil or non-numeric code is not an error. Because this test runs before
            // the options test, a bad code paired with bad options still returns status 50000
            // rather than throwing.
            LuaTable object = new LuaTable();
            object.map.put("status", 50000);
            returnTable[0] = object;
            return returnTable;
        }
        else if (params.length > 1 && !(params[1] instanceof LuaTable)) {
            // An optional second argument that is not a LuaTable, including null, throws error
            // 101.
            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.checkPermission()");
        }
        //STEP-2: Initialize
        int permissionCode = ((Number) params[0]).intValue();
        // Only the option table's map is kept, and buildRequestFlags reads it only for code 1003.
        if (params.length > 1)
            permissionHashtable = ((LuaTable) params[1]).map;
        //STEP -3: Handling invalid permission codes
        if (!RuntimePermissions.isRequestCode(permissionCode)) {

            // Codes that RuntimePermissions does not recognise get the same 50000 table, without
            // canRequestPermission.
            LuaTable object = new LuaTable();
            object.map.put("status", 50000);
            returnTable[0] = object;
            return returnTable;
        }

        // STEP-4: Get Permission Status
        permissionCode = buildRequestFlags(permissionCode, permissionHashtable);
        // The status is checked for the flagged code, so 1003 with options is checked as 4 plus
        // its option bits.
        int permissionStatus = RuntimePermissions.checkPermission(permissionCode);

        // STEP-5: Prepare LuaTable to return to JS
        LuaTable returnObject = new LuaTable();
        returnObject.map.put("status", new Double(permissionStatus));
        // Set to true whatever status was returned.
        returnObject.map.put("canRequestPermission", true);
        returnTable[0] = returnObject;

        // STEP-6: Send Result to JS
        return returnTable;
    }

    /**
     * At least a code and a Function are required. The callback is type-checked before the code,
     * so a non-Function callback throws 101 even when the code is bad. A bad code with a valid
     * callback is instead answered through the callback with 50000.
     */
    public static void requestPermission(final Object[] params) {
        // STEP-1: Parameters Check - Proper Number & Type
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.requestPermission()");
        } else if (!(params[1] instanceof Function) || (params.length > 2 && !(params[2] instanceof LuaTable))) {
            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.requestPermission()");
        }
        // STEP-2: Initialize
        final Function callback = (Function) params[1];
        // Bad or unknown codes never reach RuntimePermissions; the script still gets a reply
        // through the handler.
        if (params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof Number)) {
            sendPermissionResult(callback, 50000);
            return;
        }
        int permissionCode = ((Number) params[0]).intValue();

        //STEP -3: Handling invalid permission codes
        if (!RuntimePermissions.isRequestCode(permissionCode)) {
            sendPermissionResult(callback, 50000);
            return;
        }
        Hashtable permissionHashtable = null;
        if (params.length > 2)
            permissionHashtable = ((LuaTable) params[2]).map;

        // STEP-4: Create Instance of PermissionCallback
        class PermissionCallbackImpl implements RuntimePermissions.PermissionCallback {
            @Override
            public void onResult(int permissionStatus) {
                // Forwards the status RuntimePermissions reports, whenever that arrives, through
                // the same posting path used for the 50000 replies.
                deliverPermissionResult(callback, permissionStatus);
            }
        }

        // STEP-5: Request the Permission in RTP Handler
        permissionCode = buildRequestFlags(permissionCode, permissionHashtable);
        // Returns at once; the script sees the outcome only when onResult runs.
        RuntimePermissions.requestPermissionAsync(permissionCode, new PermissionCallbackImpl());
    }

    /**
     * The callback is not called directly. A UI-handler message is posted with what = 1, obj
     * holding the Function, and the status table in the bundle under key0. A null callback drops
     * the result.
     */
    private static void sendPermissionResult(Function callback, int permissionStatus) {
        if (callback == null) {
            return;
        }
        LuaTable returnObject = new LuaTable(0, 1);
        returnObject.map.put("status", new Double(permissionStatus));

        // STEP-7: Send the Result to JS
        Message handlerMessage = Message.obtain();
        handlerMessage.what = 1;
        handlerMessage.obj = callback;

        Bundle cbBundle = new Bundle(1);
        cbBundle.putSerializable("key0", returnObject);
        handlerMessage.setData(cbBundle);
        KonyMain.getActContext();
        KonyMain.getUiHandler().sendMessage(handlerMessage);
    }

    public static void openApplicationSettings(Object[] params) {
        // Opens the system details screen for this app's own package; params are ignored.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is set because the activity is started from the application context rather than
        // from an Activity.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KonyMain.getAppContext().startActivity(localIntent);
    }

    /**
     * Only code 1003 with a non-empty option table is rewritten. It becomes 4, then 0x100 is ORed
     * in for isVideoCapture and 0x400 for isAccessModePublic. For example, both true gives 4 |
     * 0x100 | 0x400 = 0x504 = 1284. Any other code, or 1003 without options, is returned
     * unchanged.
     */
    private static int buildRequestFlags(int requestCode, Hashtable permissionHashtable) {
        boolean isVideoCapture = false;
        boolean isAccessModePublic = false;

        if (requestCode == 1003 && permissionHashtable != null && !permissionHashtable.isEmpty()) {
            requestCode = 4;

            // A null result from coerceValue counts as false; any other result is cast to Boolean.
            Object videoCapture = CommonUtil.coerceValue(permissionHashtable.get("isVideoCapture"), 0);
            isVideoCapture = videoCapture != null ? ((Boolean) videoCapture).booleanValue() : false;

            Object accessModePublic = CommonUtil.coerceValue(permissionHashtable.get("isAccessModePublic"), 0);
            isAccessModePublic = accessModePublic != null ? ((Boolean) accessModePublic).booleanValue() : false;

            if (isVideoCapture) {
                requestCode |= 0x100;
            }

            if (isAccessModePublic) {
                requestCode |= 0x400;
            }
        }
        return requestCode;
    }


    /**
     * Public route to sendPermissionResult, used by the callback class inside requestPermission.
     */
    public static void deliverPermissionResult(Function callback, final int permission) {
        sendPermissionResult(callback, permission);
    }
}
