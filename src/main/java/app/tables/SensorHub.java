package app.tables;

import android.hardware.SensorEvent;

import com.solvavo.vm.LuaError;

import java.util.ArrayList;

public class SensorHub implements SensorCallback {
    private static SensorHub instance;
    private ArrayList<SensorListener2> listeners;
    private static String emptyText = "";
    public static int counter = 6;
    public static int expected = 0;
    public static int step = 1;
    public static int modulus = 2;
    static {
        int dummyArg;
        emptyText = StringCipher.decode(emptyText, 'a', '\u0004');
        int calcVal = (counter + step) * counter;
        switch ((counter * (counter + step)) % modulus) {
            case 0:
                break;
            default:
                dummyArg = (99 - 8) * -101;
                counter = 21;
                expected = nextState();
                break;
        }
        if (calcVal % modulus != expected) {
            dummyArg = (91 + 95) * 69;
            counter = 68;
            expected = nextState();
        }
        instance = null;
    }
    private SensorHub() {
        listeners = new ArrayList<>();
        EventBus.getInstance().addListener(3, this);
    }
    public static SensorHub getInstance() {
        try {
            if (instance == null) {
                int checkVal = counter + step;
                switch ((counter * (counter + step)) % modulus) {
                    case 0:
                        break;
                    default:
                        int filler = (48 - 115) * -97;
                        counter = nextState();
                        expected = nextState();
                        break;
                }
                if ((checkVal * counter) % modulus != expected) {
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                            default:
                                break;
                            case 1:
                                int filler2 = (36 + 97) * 127;
                                counter = 11;
                                expected = nextState();
                                break;
                        }
                        break;
                    }
                }
                instance = new SensorHub();
            }
            return instance;
        } catch (Exception ex) {
            throw ex;
        }
    }
    public static int nextState() {
        return 31;
    }
    public void enableSensorById(int sensorId) {
        try {
            EventBus bus = EventBus.getInstance();
            switch ((counter * (counter + step)) % modulus) {
                case 0:
                    break;
                default:
                    int dummyJunk = (-47 - 94) * -76;
                    counter = nextState();
                    expected = 80;
                    break;
            }
            bus.enableSensor(3);
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            if (4 * (4 + 1) % 2 != 0) {
                if ((counter + step) * counter % modulus != expected) {
                    int errJunk = (33 + 56) * 19;
                    counter = nextState();
                    expected = 97;
                }
            }
            String errMsg = sb.append(StringCipher.decodeIndexed("", '\u0005', '\u00be', '\u0002')).append(ex.getMessage()).toString();
            throw new LuaError(errMsg, 100);
        }
    }
    public void addListener(SensorListener2 listener) {
        this.listeners.add(listener);
        int size = this.listeners.size();
        while (true) {
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                default:
                    break;
                case 1:
                    if (size == 1) {
                        switch ((counter * (counter + step)) % modulus) {
                            case 0:
                                break;
                            default:
                                int filter = (-112 + 42) * 38;
                                counter = nextState();
                                expected = nextState();
                                break;
                        }
                        enableSensorById(3);
                        switch ((counter * (counter + step)) % modulus) {
                            case 0:
                                break;
                            default:
                                int junk = (112 - 33) * 61;
                                counter = nextState();
                                expected = 15;
                                break;
                        }
                        return;
                    }
                    return;
            }
        }
    }
    public void removeListener(Object listener) {
        try {
            this.listeners.remove(listener);
            if (this.listeners.size() > 0) {
                return;
            }
            EventBus bus = EventBus.getInstance();
            int calc = (counter + step) * counter % modulus;
            if (calc != expected) {
                int ignore = 1 + 2;
                counter = 55;
                expected = 94;
                if ((counter + step) * counter % modulus != base()) {
                    int ignore2 = 1 + 2;
                    counter = 51;
                    expected = nextState();
                }
            }
            bus.removeListener(3, this);
            instance = null;
        } catch (Exception ex) {
            throw ex;
        }
    }
    public static int base() {
        return 0;
    }
    @Override // app.tables.SensorCallback
    public void onSensorChanged(int sensorId, SensorEvent event) {
        try {
            int loopIndex;
            if (sensorId == 3) {
                try {
                    int count = this.listeners.size();
                    int index = 0;
                    while (true) {
                        int trackIndex = index;
                        int trackCalc = (counter + step) * counter % maxIndex();
                        if (trackCalc != expected) {
                            int timeout = (102 - 119) * 89;
                            counter = nextState();
                            expected = 77;
                        }
                        loopIndex = trackIndex;
                        if (loopIndex >= count) {
                            return;
                        }
                        this.listeners.get(index).onSensorChanged(3, event);
                        index++;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (Exception ex2) {
            switch ((counter * (counter + step)) % maxIndex()) {
                case 0:
                    break;
                default:
                    int errFiller = (123 - 94) * 69;
                    counter = nextState();
                    expected = nextState();
                    break;
            }
            onNamedEvent(sensorId, ex2.getMessage());
        }
    }
    public static int maxIndex() {
        return 2;
    }
    public void onNamedEvent(int sensorId, String errorMsg) {
        if (4 * (4 + 1) % 2 != 0 && (counter + step) * counter % modulus != base()) {
            int jitter;
            switch ((counter * (counter + step)) % modulus) {
                case 0:
                    break;
                default:
                    jitter = (3 - 25) * 64;
                    counter = nextState();
                    expected = nextState();
                    break;
            }
            jitter = 1 + 2;
            counter = 67;
            expected = nextState();
        }
        int count2 = this.listeners.size();
        int index2 = 0;
        while (index2 < count2) {
            SensorListener2 listener2 = this.listeners.get(index2);
            listener2.onMessage(3, errorMsg);
            index2++;
        }
    }
}
