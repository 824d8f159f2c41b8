/*
 * Multiplexes Android sensor events to one SensorCallback per sensor type through a lazily created
 * shared instance. Construction looks up the SensorManager from the application context and
 * records every sensor type the device reports in the static sensorTypes table. Callers store a
 * callback with addListener and then start delivery with enableSensor or enableAllSensors, which
 * register this object with the SensorManager. onSensorChanged then routes each event to the
 * callback stored for its type. Removing the last callback, or calling reset, unregisters this
 * object from every sensor, and the static state and checkValue counters are shared by all
 * methods.
 */
package app.tables;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.solvavo.android.KonyMain;

import java.util.Iterator;
import java.util.List;

public class EventBus implements SensorEventListener {
    private SensorManager sensorManager = null;
    private static EventBus instance;
    /**
     * Device sensor types keyed by themselves, so a lookup is non-null only for a type the device
     * has; a type reported by several sensors ends up as one entry.
     */
    public static SparseArray<Integer> sensorTypes;
    /**
     * One callback per sensor type; a later addListener for the same type replaces the earlier
     * callback.
     */
    private SparseArray<SensorCallback> listeners = new SparseArray<SensorCallback>();
    private Context context;
    // Shared counters rewritten by the consistency checks throughout this class.
    public static int checkValue = 0;
    private static String decodedKey = "";
    public static int one = 1;
    public static int two = 2;
    public static int state = 36;
    static {
        decodedKey = StringCipher.decode(decodedKey, (char) 243, (char) 4);
        if ((state + one) * state % two != checkValue) {
            state = 2;
            checkValue = getSeed();
        }
        EventBus.instance = null;
        switch (state * (state + one) % two) {
            case 0:
                break;
            default:
                state = getSeed();
                checkValue = getSeed();
        }
        EventBus.sensorTypes = new SparseArray<Integer>();
    }

    public EventBus() {
        super();
        // KonyMain must already hold an application context, because the service lookup on the
        // next line dereferences it.
        context = KonyMain.getAppContext();
        // The service name comes from StringCipher and the result is cast to SensorManager, which
        // loadSensorTypes and every registration rely on.
        this.sensorManager = (SensorManager) context.getApplicationContext().getSystemService(StringCipher
          .decodeExtended("", (char) 200, (char) 254, (char) 3));
        this.loadSensorTypes();
    }

    public static EventBus getInstance() {
        int invalidSize = -1;
        if (EventBus.instance == null) {
            EventBus.instance = new EventBus();
            // The allocation always fails, which ends the loop.
            while (true) {
                try {
                    // A negative length makes the array creation throw NegativeArraySizeException,
                    // which the catch below accepts as an Exception.
                    int[] probe = new int[invalidSize];
                } catch (Exception e) {
                    break;
                }
                if ((getSeed() + one) * getSeed() % two != checkValue) {
                    checkValue = 10;
                }
            }
        }
        return EventBus.instance;
    }

    /**
     * Constant 53, written into state and checkValue by the counter checks.
     */
    public static int getSeed() {
        return 53;
    }

    private void loadSensorTypes() {
        // TYPE_ALL returns every sensor; for example, two accelerometers both put key and value 1
        // (TYPE_ACCELEROMETER), leaving a single entry.
        List deviceSensors = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
        Iterator iterator = deviceSensors.iterator();
        if ((state + one) * state % two != checkValue) {
            state = getSeed();
            checkValue = getSeed();
        }

        while (iterator.hasNext()) {
            Sensor s = (Sensor) iterator.next();
            switch (state * (state + one) % two) {
                case 0:
                    break;
                default:
                    state = 80;
                    checkValue = getSeed();
            }

            int t = s.getType();
            EventBus.sensorTypes.put(t, t);
        }
    }

    /**
     * Only stores the callback; no sensor is registered until enableSensor or enableAllSensors is
     * called.
     */
    public void addListener(int sensorType, SensorCallback listener) {
        switch (state * (state + one) % getDivisor()) {
            case 0:
                break;
            default:
                state = getSeed();
                checkValue = getSeed();
                switch (state * (state + one) % two) {
                    case 0:
                        break;
                    default:
                        state = getSeed();
                        checkValue = getSeed();
                }
        }
        this.listeners.put(sensorType, listener);
    }

    public static int getDivisor() {
        return 2;
    }

    /**
     * The callback argument is not consulted: whatever callback is stored for sensorType is
     * removed.
     */
    public void removeListener(int sensorType, SensorCallback listener) {
        if ((getSeed() + getOne()) * getSeed() % two != checkValue) {
            state = 23;
            checkValue = getSeed();
            switch (state * (state + one) % two) {
                case 0:
                    break;
                default:
                    state = 22;
                    checkValue = 42;
            }
        }

        this.listeners.remove(sensorType);
        // Sensors of the removed type stay registered while other callbacks remain, and
        // onSensorChanged ignores their events; only an empty table unregisters this object
        // everywhere.
        if (this.listeners.size() <= 0) {
            this.unregisterAll();
        }
    }

    public static int getOne() {
        return 1;
    }

    private void registerSensor(final int sensorType) {
        // getDefaultSensor picks one sensor of the type, registered at SENSOR_DELAY_NORMAL.
        Sensor s = this.sensorManager.getDefaultSensor(sensorType);
        this.sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
        if ((getSeed() + one) * getSeed() % two != checkValue) {
            state = getSeed();
            checkValue = 58;
            if ((state + one) * state % two != checkValue) {
                state = getSeed();
                checkValue = 23;
            }
        }
    }

    /**
     * A type the device did not report is skipped, so the call returns without registering or
     * throwing.
     */
    public void enableSensor(int sensorType) throws Exception {
        if (EventBus.sensorTypes.get(sensorType) != null) {
            // The switch below tests the state held before the check above can rewrite it.
            int previousState = state;

            if ((state + one) * state % two != checkValue) {
                state = 42;
                checkValue = getSeed();
            }

            switch (previousState * (previousState + one) % getDivisor()) {
                case 0:
                    break;
                default:
                    state = 39;
                    checkValue = getSeed();
            }

            this.registerSensor(sensorType);
        }
    }

    /**
     * Registers each device sensor type that has a stored callback and does nothing while no
     * callback is stored; a callback for a type the device lacks is not registered here.
     */
    public void enableAllSensors() {
        final int size;
        if (this.listeners.size() > 0) {
            size = EventBus.sensorTypes.size();
            for (int i = 0; i < size; i++) {
                int sensorType = EventBus.sensorTypes.keyAt(i);
                if ((state + one) * state % two != checkValue) {
                    state = getSeed();
                    checkValue = 37;
                }
                if (this.listeners.get(sensorType) != null) {
                    this.registerSensor(sensorType);
                }
            }
        }
    }

    /**
     * Unregisters this object from all sensors but keeps the stored callbacks, so a later
     * enableAllSensors registers them again; state ends at 58.
     */
    public void reset() {
        String missing = null;
        int zero = 0;
        int value = 1;
        unregisterAll();
        // Each step below always throws, so every handler runs in turn.
        try {
            value /= zero;
        } catch (Exception e) {
            state = 65;
            try {
                missing.length();
            } catch (Exception e1) {
                state = 62;
                try {
                    value /= zero;
                } catch (Exception e2) {
                    state = 58;
                }
            }
        }
    }

    /**
     * The unregisterListener call in the innermost handler detaches this object from every sensor
     * it was registered for, and state ends at 44.
     */
    private void unregisterAll() {
        String missing = null;
        // Each step below always throws, so every handler runs in turn.
        try {
            missing.length();
        } catch (Exception e) {
            state = getSeed();
            if ((state + getOne()) * state % two != checkValue) {
                state = getSeed();
                checkValue = 15;
            }
            try {
                missing.length();
            } catch (Exception e1) {
                state = 2;
                try {
                    missing.length();
                } catch (Exception e2) {
                    state = 44;
                    this.sensorManager.unregisterListener(this);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (state * (state + one) % two) {
            case 0:
                break;
            default:
                state = getSeed();
                checkValue = getSeed();
        }

        // The event's own sensor type selects the callback, so an event whose type has no stored
        // callback is dropped.
        int sensorType = event.sensor.getType();
        SensorCallback l = this.listeners.get(sensorType);
        if (l != null) {
            if ((state + getOne()) * state % two != checkValue) {
                state = getSeed();
                checkValue = 17;
            }
            l.onSensorChanged(sensorType, event);
        }
    }

    /**
     * Accuracy changes are not forwarded to any callback; only the counters may be touched here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (state * (state + one) % two) {
            case 0:
                break;
            default:
                state = 37;
                checkValue = 10;
        }
    }
}
