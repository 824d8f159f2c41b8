/*
 * Exposes the calendar native library's clear operation as a static call. ensureLibraryLoaded
 * builds the library and a name-to-index map of its methods once, and clear looks up its index by
 * name in that map.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.libintf.Library;

import app.tables.CommonUtil;
import app.tables.LibraryFactory;

import java.util.HashMap;

/**
 * Bridge to the Calendar native library.
 */
public class Calendar {

    private static final String LIBRARY_NAME = "CalendarNative";
    private static HashMap<String, Integer> functionIds;

    private static Library library;

    static void ensureLibraryLoaded() {

        // A loaded library makes this a no-op, so the library and its index map are built together
        // only once.
        if (library != null) {
            return;
        }

        library = LibraryFactory.makeCalendarLibrary();
        functionIds = CommonUtil.mapMethodIndexes(library);
    }

    private Calendar() {
    }

    /**
     * Relies on ensureLibraryLoaded having run first, because library and functionIds start null.
     */
    public static void clear(Object[] inputArray) {

        library.execute(functionIds.get("clear"), inputArray);

    }

}
