package com.solvavo.libintf;

import java.util.Hashtable;

/**
 * A library that also gives scripts named constants, registered beside its methods.
 */
public interface LibraryWithConstants extends Library {

    /**
     * This may be null. Each key is registered under its String.valueOf form.
     */
    Hashtable getConstants();
}
