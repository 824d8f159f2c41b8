/*
 * Wraps the settings-backed library behind static delete, read and save calls, looking up each
 * method by name. initialize has to run first, because it builds the library from the app context
 * and the name-to-index map that all three calls use.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import app.tables.CommonUtil;
import app.tables.SettingsLibrary;

import java.util.HashMap;

/**
 * Bridge to the DataStore native library.
 */
public class DataStore {
    private static final String LIBRARY_NAME = "DataStoreLibNative";

    private static Library library;
    private static HashMap<String, Integer> functionIds;

    private DataStore() {
    }

    public static void initialize() {

        // Calls after the first return early, so one library instance and its index map are shared
        // by all calls.
        if (library != null) {
            return;
        }

        library = new SettingsLibrary(KonyMain.getAppContext());
        functionIds = CommonUtil.mapMethodIndexes(library);
    }

    public static Boolean delete(Object[] inputArray) {

        Object[] out = library.execute(functionIds.get("delete"), inputArray);
        // Casts the first returned value to Boolean, so the library must return a Boolean in that
        // position.
        return (Boolean) out[0];
    }

    public static Object read(Object[] inputArray) {

        Object[] out = library.execute(functionIds.get("read"), inputArray);
        // A missing result from read is turned into LuaNil.nil, so a key with no value reads as
        // nil in script code.
        if (out == null || out.length == 0) {
            return LuaNil.nil;
        }
        return out[0];
    }

    public static Boolean save(Object[] inputArray) {

        Object[] out = library.execute(functionIds.get("save"), inputArray);
        return (Boolean) out[0];
    }

}
