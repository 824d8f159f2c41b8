package com.solvavo.libintf;

/**
 * A library that scripts call: its methods are named by getMethods, and a call reaches execute with
 * the method's index in that array and the script's arguments.
 */
public interface Library {

    String getNameSpace();

    String[] getMethods();

    /**
     * methodIndex is a position in getMethods' array. The caller may get null or an empty array
     * back.
     */
    Object[] execute(int methodIndex, Object[] args);
}
