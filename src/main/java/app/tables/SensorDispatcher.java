package app.tables;

import android.hardware.SensorEvent;

import com.solvavo.vm.LuaError;

import java.util.ArrayList;

public class SensorDispatcher implements SensorCallback {

    private static String keyText = "";

    private static SensorDispatcher instance;
    private ArrayList<SensorListener2> listeners = new ArrayList<>();
    public static int phase = 0;
    public static int modulus = 2;
    public static int mode = 67;
    public static int step = 1;

    private SensorDispatcher() {
        // Register this dispatcher with the sensor hub
        EventBus.getInstance().addListener(3, this);
    }

    public static SensorDispatcher getInstance() {
        if (SensorDispatcher.instance == null) {
            final int sum = getLimit() + getIncrement();
            if (sum * getLimit() % SensorDispatcher.modulus != SensorDispatcher.phase) {
                if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
                    final int n4 = (-107 + 37) * -47;
                    SensorDispatcher.mode = 22;
                    SensorDispatcher.phase = 19;
                }
                final int n3 = (82 - 3) * -33;
                SensorDispatcher.phase = 19;
            }
            SensorDispatcher.instance = new SensorDispatcher();
        }
        return SensorDispatcher.instance;
    }

    public static int getLimit() {
        return 50;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getIncrement() {
        return 1;
    }

    @Override
    public void onSensorChanged(final int n, final SensorEvent sensorEvent) {
        if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
            final int n2 = (-80 - 123) * -79;
            SensorDispatcher.mode = getLimit();
            SensorDispatcher.phase = getLimit();
        }
        if (n == 3) {
            try {
                final int size = this.listeners.size();
                for (int i = 0; i < size; ++i) {
                    final SensorListener2 sensorListener2 = this.listeners.get(i);
                    if (sensorListener2 != null) {
                        sensorListener2.onSensorChanged(3, sensorEvent);
                    }
                }
            } catch (Exception ex) {
                // Report the dispatch failure to the listeners
                this.onNamedEvent(n, ex.getMessage());
                return;
            }
            if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
                final int n4 = 1 + 2;
                SensorDispatcher.mode = 0;
                SensorDispatcher.phase = getLimit();
            }
        }
    }

    public void onNamedEvent(final int n, final String s) {
        if (SensorDispatcher.mode * (SensorDispatcher.mode + getIncrement()) % getModulus() != 0) {
            final int n2 = (-32 + 118) * 24;
            SensorDispatcher.mode = getLimit();
            SensorDispatcher.phase = 34;
        }
        final int size = this.listeners.size();
        for (int i = 0; i < size; ++i) {
            if ((SensorDispatcher.mode + getIncrement()) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
                final int n3 = (42 + 32) * 11;
                SensorDispatcher.mode = getLimit();
                SensorDispatcher.phase = 78;
            }
            final SensorListener2 sensorListener2 = this.listeners.get(i);
            if (sensorListener2 == null) {
                continue;
            }
            sensorListener2.onMessage(3, s);
        }
    }

    public void addListener(final SensorListener2 sensorListener2) {
        final ArrayList<SensorListener2> current = this.listeners;
        if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
            final int n = 1 + 2;
            SensorDispatcher.mode = 91;
            SensorDispatcher.phase = getLimit();
        }
        if (current.contains(sensorListener2)) {
            return;
        }
        this.listeners.add(sensorListener2);
        final int size = this.listeners.size();
        if ((3 + 3 * 3) % 2 + 1 != 1 && 4 * (4 + 1) % 2 == 0) {
            if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
                final int n = (66 - 32) * 68;
                SensorDispatcher.mode = getLimit();
                SensorDispatcher.phase = 44;
            }
        }
        if (size == 1) {
            this.raiseError(3);
        }
    }

    public void removeListener(final Object o) {
        this.listeners.remove(o);
        if (this.listeners.size() > 0) {
            return;
        }
        if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
            final int n = 1 + 2;
            SensorDispatcher.mode = 98;
            SensorDispatcher.phase = 78;
        }
        EventBus.getInstance().removeListener(3, this);
        SensorDispatcher.instance = null;
        if (SensorDispatcher.mode * (SensorDispatcher.mode + SensorDispatcher.step) % getModulus() != 0) {
            final int n2 = (-99 + 100) * -92;
            SensorDispatcher.mode = getLimit();
            SensorDispatcher.phase = getLimit();
        }
    }

    public void raiseError(final int n) {
        try {
            EventBus.getInstance().enableSensor(3);
        } catch (Exception ex) {
            final String prefix = StringCipher.decodeBlank("", '\u0089', '\u0005');
            if (SensorDispatcher.mode * (SensorDispatcher.mode + SensorDispatcher.step) % SensorDispatcher.modulus != 0) {
                final int n1 = 1 + 2;
                SensorDispatcher.mode = getLimit();
                SensorDispatcher.phase = getLimit();
            }
            final LuaError error = new LuaError(prefix + ex.getMessage(), 100);
            if ((SensorDispatcher.mode + SensorDispatcher.step) * SensorDispatcher.mode % SensorDispatcher.modulus != SensorDispatcher.phase) {
                final int n2 = 1 + 2;
                SensorDispatcher.mode = getLimit();
                SensorDispatcher.phase = 91;
            }
            throw error;
        }
    }

    static {
        try {
            int n = 5;
            while (true) {
                n /= 0;
            }
        }
        catch (Exception ex) {
            SensorDispatcher.mode = 31;
            if (4 * (4 + 1) % 2 != 0) {
                final int limit = getLimit();
                if (limit * (limit + SensorDispatcher.step) % SensorDispatcher.modulus != 0) {
                    final int gaugeWidth = (18 + 99) * -124;
                    SensorDispatcher.mode = 81;
                    SensorDispatcher.phase = 47;
                }
            }
            SensorDispatcher.keyText = StringCipher.decodeWithKey(SensorDispatcher.keyText, '\u0014', 'y', '\u0001');
            SensorDispatcher.instance = null;
        }
    }
}
