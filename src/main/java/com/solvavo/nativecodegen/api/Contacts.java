/*
 * Forwards add, find and delete calls to the contacts library, looking up each method's index by
 * name. initialize must run before any of these calls, because it creates the library from the app
 * context and fills the index map that every call uses.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import app.tables.CommonUtil;
import app.tables.ContactsLibrary;

import java.util.HashMap;

/**
 * Bridge to the Contacts native library.
 */
public class Contacts {

    private static final String LIBRARY_NAME = "ContactsLibNative";

    private static Library library;
    private static HashMap<String, Integer> functionIds;

    private Contacts() {
    }

    public static void initialize() {

        // Repeat calls return early, so the library and its index map are created only once.
        if (library != null) {
            return;
        }

        library = new ContactsLibrary(KonyMain.getAppContext());
        functionIds = CommonUtil.mapMethodIndexes(library);
    }

    public static Object add(Object[] inputArray) {

        // The caller gets only the first value the library returns.
        Object[] out = library.execute(functionIds.get("add"), inputArray);
        return out[0];
    }

    public static Object find(Object[] inputArray) {

        Object[] out = library.execute(functionIds.get("find"), inputArray);
        return out[0];
    }

    public static Object delete(Object[] inputArray) {

        Object[] out = library.execute(functionIds.get("delete"), inputArray);
        // A null or empty result from delete becomes LuaNil.nil, so script callers see nil instead
        // of getting an exception.
        if (out == null || out.length == 0) {
            return LuaNil.nil;
        }
        return out[0];
    }
}
