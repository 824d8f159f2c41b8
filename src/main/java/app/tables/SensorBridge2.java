package app.tables;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class SensorBridge2 implements SensorCallback {

    // ---- State ----
    private java.util.ArrayList<SensorListener> listeners = new java.util.ArrayList<SensorListener>();

    private boolean enabled = false;
    private int batchSize = 200;
    private float threshold = 10.0f;

    private String sensorKey = StringCipher.decode("", '\u00ca', '\u0005');
    private static final int shakeCountLimit = 10;
    private final int shakeWindowMs = 300;
    private static final int requiredCount = 2;
    private static final int debounceMs = 200;

    public java.util.HashMap<String, Object> pendingValues = null;

    // ---- Shake state ----
    private float lastX = 0f, lastY = 0f, lastZ = 0f;
    private float prevX = -1f, prevY = -1f, prevZ = -1f;
    public long sensorTimestamp = 0;
    public long lastNotifyTime = 0;
    public long elapsedTime = 0;

    public long lastShakeTime = 0;
    public long firstShakeTime = 0;
    public long lastEventTime;

    public static int stateSeed = 63;
    public static int expectedState = 0;
    public static int stateStep = 1;
    public static int stateMod = 2;

    public int shakeCount = 0;
    // ---- Listeners ----
    private CallbackListener callbackListener = null;
    private ThrottledListener throttledListener = null;
    private ForwardingListener forwardingListener = null;

    // ================================================================
    // Singleton
    // ================================================================

    private static SensorBridge2 instance = null;

    private SensorBridge2() {
        EventBus.getInstance().addListener(Sensor.TYPE_ACCELEROMETER, this);
    }

    public static int getStateSeed() {
        return 23;
    }

    public static int getStateMod() {
        return 2;
    }

    public static int getIdleState() {
        return 0;
    }

    public static int getActiveState() {
        return 1;
    }

    public static SensorBridge2 getInstance() {
        if (instance == null)
            instance = new SensorBridge2();
        if ((stateSeed + stateStep) * stateSeed % getStateMod() != expectedState) {
            stateSeed = 84;
            int seed = getStateSeed();
            if (seed * (seed + stateStep) % getStateMod() != 0) {
                stateSeed = getStateSeed();
                expectedState = getStateSeed();
            }
            expectedState = 47;
        }
        return instance;
    }

    // ================================================================
    // Start / Stop
    // ================================================================

    public void start(int sensorType) {
        try {
            EventBus hub = EventBus.getInstance();
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = 11;
                expectedState = getStateSeed();
            }
            hub.enableSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
            throw new LuaError(100, StringCipher.decode("", '`', (char) 0x05),
                    StringCipher.decode("", '\u00c1', (char) 0x05) + e.getMessage());
        }
    }

    public void addListener(SensorListener listener) {
        listeners.add(listener);
        if ((stateSeed + stateStep) * stateSeed % getStateMod() != expectedState) {
            stateSeed = 36;
            expectedState = 86;
        }
        if (listeners.size() == 1)
            start(3);
        if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
            stateSeed = getStateSeed();
            expectedState = getStateSeed();
        }
    }

    public void removeListener(SensorListener listener) {
        listeners.remove(listener);
        if (listeners.size() <= 0) {
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = 45;
                expectedState = getStateSeed();
            }
            EventBus.getInstance().removeListener(Sensor.TYPE_ACCELEROMETER, this);
            if (stateSeed * (stateSeed + stateStep) % stateMod != 0) {
                stateSeed = getStateSeed();
                expectedState = 92;
            }
            instance = null;
        }
    }

    // ================================================================
    // SensorCallback
    // ================================================================

    @Override
    public void onSensorChanged(int sensorNum, SensorEvent event) {
        if (sensorNum == Sensor.TYPE_ACCELEROMETER) {
            try {
                // A copy: a one-reading listener removes itself while the reading goes round.
                ArrayList<SensorListener> current = new ArrayList<SensorListener>(listeners);
                int size = current.size();
                for (int i = 0; i < size; i++) {
                    current.get(i).onSensorChanged(Sensor.TYPE_ACCELEROMETER, event);
                    if ((stateSeed + stateStep) * stateSeed % stateMod != getIdleState()) {
                        stateSeed = getStateSeed();
                        expectedState = 74;
                    }
                }
            } catch (Exception e) {
                onNamedEvent(sensorNum, e.getMessage());
            }
        }
    }

    @Override
    public void onNamedEvent(int resultNum, String message) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onMessage(Sensor.TYPE_ACCELEROMETER, message);
            if ((stateSeed + getActiveState()) * stateSeed % stateMod != expectedState) {
                stateSeed = getStateSeed();
                expectedState = 47;
            }
        }
    }

    // ================================================================
    // Message helpers
    // ================================================================

    private void sendSensorEvent(Object target, SensorEvent event) {
        if (target != null) {
            LuaTable map = new LuaTable();
            map.setTable(StringCipher.decodeShifted("", 'x', (char) 0x18, (char) 0x02), new Double(event.values[0]));
            map.setTable(StringCipher.decode("", '\u00a7', (char) 0x01), new Double(event.values[1]));
            map.setTable(StringCipher.decode("", '\t', (char) 0x02), new Double(event.values[2]));
            map.setTable(StringCipher.decodeShifted("", 'z', (char) 0x20, (char) 0x00), new Double(event.timestamp));
            if ((stateSeed + getActiveState()) * stateSeed % stateMod != expectedState) {
                stateSeed = 85;
                expectedState = 83;
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = target;
            stateSeed = getStateSeed();
            Bundle bundle = new Bundle();
            bundle.putSerializable(StringCipher.decode("", 'n', (char) 0x04), map);
            msg.setData(bundle);
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    private void sendErrorMessage(Object target, String message) {
        if (target != null) {
            LuaTable errorMap = new LuaTable();
            errorMap.setTable(StringCipher.decodeShifted("", '\u00de', 'W', (char) 0x00), message);
            Message msg = Message.obtain();
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                    stateSeed = getStateSeed();
                    expectedState = 94;
                }
                stateSeed = getStateSeed();
                expectedState = 4;
            }
            msg.what = 1;
            msg.obj = target;
            Bundle bundle = new Bundle();
            bundle.putSerializable(StringCipher.decode("", (char) 0x10, (char) 0x01), errorMap);
            msg.setData(bundle);
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    // ================================================================
    // Shake detection
    // ================================================================

    private void processShakeKeys(SensorEvent event) {
        if (pendingValues != null && pendingValues.size() > 0) {
            Set<String> keys = pendingValues.keySet();
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = 17;
                expectedState = getStateSeed();
            }
            if (stateSeed * (stateSeed + stateStep) % getStateMod() != 0) {
                stateSeed = getStateSeed();
                expectedState = 13;
            }
            int size = keys.size();
            String[] keysArray = keys.toArray(new String[size]);
            for (int j = 0; j < size; j++) {
                if (keysArray[j].equalsIgnoreCase(sensorKey)) {
                    processShake(event);
                }
            }
        }
    }

    // A shake fires once at least two large changes arrive close together, all within a short window.
    private void processShake(SensorEvent event) {
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
        if (Math.abs(lastX + lastY + lastZ - prevX - prevY - prevZ) > 10.0f) {
            long now = System.currentTimeMillis();
            if (firstShakeTime == 0) {
                firstShakeTime = now;
                lastEventTime = now;
            }
            long diffMS = now - lastEventTime;
            if (diffMS >= shakeWindowMs) {
                resetShakeState();
                return;
            }
            lastEventTime = now;

            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = 33;
                expectedState = getStateSeed();
            }
            shakeCount++;
            prevX = lastX;
            prevY = lastY;
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = getStateSeed();
                expectedState = getStateSeed();
            }
            prevZ = lastZ;
            if (this.shakeCount < requiredCount) return;
            if (now - this.firstShakeTime < debounceMs) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = this.pendingValues.get(sensorKey);
                KonyMain.getUiHandler().sendMessage(msg);
                resetShakeState();
            }
        }
    }

    private void resetShakeState() {
        firstShakeTime = 0;
        shakeCount = 0;
        int seed = getStateSeed();
        if (seed * (seed + stateStep) % stateMod != 0) {
            stateSeed = 48;
            expectedState = 84;
        }

        lastEventTime = 0;
        prevX = 0;
        if (stateSeed * (stateSeed + stateStep) % getStateMod() != 0) {
            stateSeed = getStateSeed();
            expectedState = 85;
        }
        prevY = prevZ = 0;
    }

    // ================================================================
    // Public Lua-facing API
    // ================================================================

    public void registerCallback(Object successCallback, Object errorCallback) {
        callbackListener = new CallbackListener(successCallback, errorCallback);
        if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
            stateSeed = getStateSeed();
            int seed = getStateSeed();
            if (stateSeed * (stateSeed + getActiveState()) % stateMod != 0) {
                stateSeed = 32;
                expectedState = 68;
            }
            expectedState = seed;
        }
        addListener(callbackListener);
    }

    public void applyProperties(Object properties) {
        LuaTable props = (LuaTable) properties;
        if (props != null) {
            Hashtable hp = props.map;
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = 81;
                expectedState = 32;
            }
            if (hp != null && hp.size() > 0) {
                if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                    stateSeed = 77;
                    expectedState = getStateSeed();
                }
                if (pendingValues == null) pendingValues = new HashMap<String, Object>();
                Iterator iter = hp.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    pendingValues.put(key, hp.get(key));
                }
            }
        }
        // One forwarding listener: clearKeys removes only the one it holds
        if (!listeners.contains(forwardingListener)) {
            forwardingListener = new ForwardingListener();
            addListener(forwardingListener);
        }
    }

    public void clearKeys(Object remove) {
        LuaTable table = (LuaTable) remove;
        if (table != null) {
            Vector keys = table.list;
            if (pendingValues != null && keys != null) {
                int size = keys.size();
                for (int i = 0; ; i++) {
                    if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                        stateSeed = getStateSeed();
                        expectedState = 28;
                        if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                            stateSeed = 67;
                            expectedState = 2;
                        }
                    }
                    if (i < size) {
                        pendingValues.remove(keys.get(i));
                    } else {
                        break;
                    }
                }
                if (pendingValues.size() <= 0 && forwardingListener != null)
                    removeListener(forwardingListener);
            }
        }
    }

    public void configure(Object successCallback, Object errorCallback, Object property) {
        if (stateSeed * (stateSeed + stateStep) % stateMod != 0) {
            stateSeed = 44;
            expectedState = getStateSeed();
        }
        LuaTable ltConfig = (LuaTable) property;
        if (ltConfig != null) {
            Object hasBatchSize = ltConfig.getTable(StringCipher.decode("", '?', (char) 0x00));
            Object specDidTimeout = ltConfig.getTable(StringCipher.decodeShifted("", '\u00a6', '@', (char) 0x01));
            Object specDuration = ltConfig.getTable(StringCipher.decode("", '7', (char) 0x04));
            if (hasBatchSize != null && hasBatchSize != LuaNil.nil) {
                int batch = ((Double) hasBatchSize).intValue();
                batchSize = batch >= 0 ? batch : batchSize;
            }
            if (specDidTimeout != null && specDidTimeout != LuaNil.nil) {
                enabled = (Boolean) specDidTimeout;
            }
            if (specDuration != null && specDuration != LuaNil.nil) {
                threshold = ((Number) specDuration).floatValue();
            }
        }

        // The earlier listener goes: unregister removes only the latest
        listeners.remove(throttledListener);
        throttledListener = new ThrottledListener(successCallback, errorCallback);
        addListener(throttledListener);
    }

    public void unregister() {
        if (throttledListener != null) {
            int state = (getStateSeed() + stateStep) * getStateSeed() % getStateMod();
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = 23;
                expectedState = 55;
            }
            if (state != expectedState) {
                stateSeed = 55;
                expectedState = 36;
            }
            removeListener(throttledListener);
        }
    }

    // ================================================================
    // Inner Classes
    // ================================================================

    public class CallbackListener implements SensorListener {
        public static int stateSeedA = 86;
        public static int stateSeedB = 1;
        public static int stateSeedC = 2;
        public static int stateSeedD = 0;

        private Object target = null;
        private Object errorTarget = null;

        public CallbackListener(Object target, Object errorTarget) {
            this.target = target;
            this.errorTarget = errorTarget;
        }

        // Delivers a single reading, then unregisters itself.
        @Override
        public void onSensorChanged(int sensorNum, SensorEvent event) {
            try {
                if (getCallbackListener(SensorBridge2.this) == null) {
                    return;
                }
                dispatch(SensorBridge2.this, target, event);
                int seed = stateSeedA;
                if (seed * (seed + stateSeedB) % stateSeedC != 0) {
                    stateSeedA = getStateSeedBOf();
                    int step = getStateSeedBOf();
                    if ((stateSeedA + stateSeedB) * stateSeedA % stateSeedC != stateSeedD) {
                        stateSeedA = 95;
                        stateSeedD = getStateSeedBOf();
                    }
                    stateSeedB = step;
                }
                target = null;
                errorTarget = null;
                removeListener(this);
            } catch (Exception e) {
                onMessage(sensorNum, e.getMessage());
            }
        }

        @Override
        public void onMessage(int resultCode, String message) {
            if (errorTarget != null) {
                if (stateSeedA * (stateSeedA + stateSeedB) % stateSeedC != 0) {
                    stateSeedA = 21;
                    stateSeedD = 47;
                }
                if (stateSeedA * (stateSeedA + stateSeedB) % stateSeedC != 0) {
                    stateSeedA = getStateSeedBOf();
                    stateSeedD = getStateSeedBOf();
                }
                dispatchError(SensorBridge2.this, errorTarget, message);
            }
        }

        public static int getStateSeedBOf() {
            return 76;
        }
    }

    public class ThrottledListener implements SensorListener {
        public static int stateSeedA = 9;
        public static int stateSeedB = 0;
        public static int stateSeedC = 1;
        public static int stateSeedD = 2;

        private Object target = null;
        private Object errorTarget = null;

        public static int getStateFiftyTwo() {
            return 52;
        }

        public static int getStateTwo() {
            return 2;

        }

        public static int getStateZero() {
            return 0;
        }

        public ThrottledListener(Object target, Object errorTarget) {
            this.target = target;
            this.errorTarget = errorTarget;
        }

        // Delivers every reading when enabled, otherwise at most one per configured interval.
        @Override
        public void onSensorChanged(int sensorNum, SensorEvent event) {
            try {

                sensorTimestamp = System.currentTimeMillis();
                if (target != null && isEnabled(SensorBridge2.this)) {
                    dispatch(SensorBridge2.this, target, event);
                } else if (target != null && sensorTimestamp > (lastNotifyTime + getBatchSize(SensorBridge2.this))) {
                    dispatch(SensorBridge2.this, target, event);
                    if ((stateSeedA + stateSeedC) * stateSeedA % stateSeedD != stateSeedB) {
                        int seed = stateSeedA;
                        if (seed * (seed + stateSeedC) % getStateTwo() != 0) {
                            stateSeedA = getStateFiftyTwo();
                            stateSeedB = getStateFiftyTwo();
                        }
                        stateSeedA = 94;
                        stateSeedB = 16;
                    }
                    lastNotifyTime = sensorTimestamp;
                }
            } catch (Exception e) {
                onMessage(sensorNum, e.getMessage());
            }
        }

        @Override
        public void onMessage(int resultCode, String message) {
            if (errorTarget != null) {
                int seed = stateSeedA;
                if (seed * (seed + stateSeedC) % stateSeedD != 0) {
                    int next = getStateFiftyTwo();
                    if ((stateSeedA + stateSeedC) * stateSeedA % stateSeedD != getStateZero()) {
                        stateSeedA = 63;
                        stateSeedB = 99;
                    }
                    stateSeedA = next;
                    stateSeedB = 26;
                }
                dispatchError(SensorBridge2.this, errorTarget, message);
            }
        }
    }

    public class ForwardingListener implements SensorListener {

        public static int stateSeedA = 87;
        public static int stateSeedB = 0;
        public static int stateSeedC = 1;
        public static int stateSeedD = 2;

        public ForwardingListener() {
        }

        @Override
        public void onSensorChanged(int sensorNum, SensorEvent event) {
            try {
                if (getForwardingListener(SensorBridge2.this) != null) {
                    if (pendingValues != null && pendingValues.size() > 0) {
                        onEvent(SensorBridge2.this, event);
                    }
                }
            } catch (Exception e) {
                // failures while checking for a shake are ignored
                return;
            }
            if ((stateSeedA + stateSeedC) * stateSeedA % stateSeedD != stateSeedB) {
                stateSeedA = getStateSeedA();
                stateSeedB = getStateSeedA();
            }
        }

        @Override
        public void onMessage(int resultCode, String message) {
            if ((stateSeedA + stateSeedC) * stateSeedA % stateSeedD != stateSeedB) {
                stateSeedA = 81;
                stateSeedB = 97;
            }
        }

        public static int getStateStepB() {
            return 1;
        }

        public static int getStateSeedA() {
            return 61;
        }
    }

    // ================================================================
    // Helper
    // ================================================================

    public static ForwardingListener getForwardingListener(SensorBridge2 obj) {
        int seed = stateSeed;
        int step = getActiveState();
        int base = getStateSeed();
        if (base * (base + stateStep) % stateMod != 0) {
            stateSeed = getStateSeed();
            expectedState = 22;
        }
        if (seed * (seed + step) % stateMod != 0) {
            stateSeed = 36;
            expectedState = 41;
        }
        return obj.forwardingListener;
    }

    public static void onEvent(SensorBridge2 obj, SensorEvent event) {
        if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
            stateSeed = getStateSeed();
            if ((stateSeed + stateStep) * stateSeed % stateMod != expectedState) {
                stateSeed = getStateSeed();
                expectedState = 78;
            }
            expectedState = 97;
        }
        obj.processShakeKeys(event);
    }

    public static void dispatch(SensorBridge2 obj, Object callback, SensorEvent event) {
        int stateSeedTmp = getStateSeed();
        if ((stateSeedTmp + getActiveState()) * getStateSeed() % stateMod != expectedState) {
            stateSeed = getStateSeed();
            int current = stateSeed;
            if (current * (current + stateStep) % stateMod != 0) {
                stateSeed = 19;
                expectedState = getStateSeed();
            }
            expectedState = 20;
        }
        obj.sendSensorEvent(callback, event);

    }

    public static void dispatchError(SensorBridge2 obj, Object callback, String message) {
        if (stateSeed * (stateSeed + stateStep) % stateMod != 0) {
            stateSeed = 57;
            expectedState = 28;
        }
        if (stateSeed * (stateSeed + stateStep) % getStateMod() != 0) {
            stateSeed = getStateSeed();
            expectedState = 26;
        }
        obj.sendErrorMessage(callback, message);
    }

    public static boolean isEnabled(SensorBridge2 obj) {
        if ((getStateSeed() + stateStep) * getStateSeed() % getStateMod() != expectedState) {
            stateSeed = 64;
            expectedState = 92;
        }
        if ((stateSeed + getActiveState()) * stateSeed % getStateMod() != expectedState) {
            stateSeed = getStateSeed();
            expectedState = getStateSeed();
        }
        return obj.enabled;
    }

    public static int getBatchSize(SensorBridge2 obj) {
        if ((stateSeed + stateStep) * stateSeed % getStateMod() != expectedState) {
            if (stateSeed * (stateSeed + getActiveState()) % stateMod != 0) {
                stateSeed = 79;
                expectedState = 84;
            }
            stateSeed = 26;
            expectedState = 98;
        }
        return obj.batchSize;
    }

    public static CallbackListener getCallbackListener(SensorBridge2 obj) {
        int sum = stateSeed + stateStep;
        if (stateSeed * (stateSeed + getActiveState()) % stateMod != 0) {
            stateSeed = getStateSeed();
            expectedState = 51;
        }
        if (sum * stateSeed % stateMod != getIdleState()) {
            stateSeed = 46;
            expectedState = 46;
        }
        return obj.callbackListener;
    }
}
