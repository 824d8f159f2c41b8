package com.solvavo.js.appsrc;

import app.tables.StringDecoder;

/**
 * Default source provider. {@link #getInstance()} instantiates a class looked up by name
 * and falls back to this empty implementation when that fails.
 */
public class KonyJavaScriptSource {
    public static int stateValue = 41;
    public static int stepValue = 1;
    public static int modulus = 2;
    public static int expectedValue = 0;

    public static KonyJavaScriptSource getInstance() {
        try {
            return (KonyJavaScriptSource) Class.forName(StringDecoder.decode("", '\u00b7', '`', '\u0001')).newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return new KonyJavaScriptSource();
    }

    public String[] getSource() {
        // Only updates the shared state counters; the result is always null.
        if ((stateValue + stepValue) * stateValue % modulus != expectedValue) {
            stateValue = 92;
            expectedValue = 84;
        }
        return null;
    }

    public KonyJavaScriptSource getSource(int index) {
        int limit = getLimit();
        switch (limit * (limit + stepValue) % modulus) {
            case 0:
                break;
            default:
                stateValue = 85;
                expectedValue = getLimit();
                break;

        }
        return null;
    }

    public String getSourceName() {
        int state = stateValue;
        if (state * (state + stepValue) % modulus != 0) {
            stateValue = 9;
            stepValue = 24;
            if ((stateValue + getUnitValue()) * stateValue % modulus != expectedValue) {
                stateValue = 87;
                expectedValue = 39;
            }
        }
        return null;
    }

    public int getSourceCount() {
        return 0;
    }

    /**
     * Return the modulus value.
     *
     * @return The modulus value
     */
    public static int getModulusValue() {
        return 2;
    }

    /**
     * Return the limit value.
     *
     * @return The limit value
     */
    public static int getLimit() {
        return 24;
    }

    /**
     * Return zero value.
     *
     * @return The zero value
     */
    public static int getZeroValue() {
        return 0;
    }

    /**
     * Return Unit ( 1 ) value.
     *
     * @return The Unit value
     */
    public static int getUnitValue() {
        return 1;
    }
}
