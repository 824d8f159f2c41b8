package com.solvavo.js.api;

/**
 * A JSON text handed between the script runtimes as it is, unparsed.
 */
public class KonyJSONString {
    private final String json;

    /**
     * The text is kept exactly as given, and toString returns it unchanged.
     */
    public KonyJSONString(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
