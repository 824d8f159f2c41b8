/*
 * Gives scripts SensorBridge2's five accelerometer methods under the namespace "accelerometer".
 * execute maps each index in METHODS to the bridge method of the same name on the shared instance,
 * passes up to three arguments, and always returns null.
 */
package app.tables;

import com.solvavo.libintf.Library;

/**
 * The accelerometer's script methods: SensorBridge2's own, under its names. One reading
 * (registerCallback), shake callbacks by key (applyProperties, clearKeys), readings as they come
 * (configure) until unregister.
 */
public class AccelerometerLibrary implements Library {
    public static final String[] METHODS = {"registerCallback", "applyProperties", "clearKeys", "configure",
            "unregister"};

    public String getNameSpace() {
        return "accelerometer";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(int index, Object[] params) {
        SensorBridge2 bridge = SensorBridge2.getInstance();
        switch (index) {
            case 0:
                bridge.registerCallback(arg(params, 0), arg(params, 1));
                break;
            case 1:
                bridge.applyProperties(arg(params, 0));
                break;
            case 2:
                bridge.clearKeys(arg(params, 0));
                break;
            case 3:
                bridge.configure(arg(params, 0), arg(params, 1), arg(params, 2));
                break;
            // Any index outside 0 to 3 unregisters, not only index 4.
            default:
                bridge.unregister();
        }
        return null;
    }

    /**
     * A null params array or a missing argument becomes null instead of throwing, so a script may
     * omit trailing arguments.
     */
    private static Object arg(Object[] params, int i) {
        return params != null && params.length > i ? params[i] : null;
    }
}
