package app.tables;

import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * 传感器控制器
 * 支持加速度等传感器, 通过事件分发机制派发事件到主线程
 */
public class SensorBridge implements SensorCallback {
    // 静态初始化时重新解码
    private static String EMPTY_STRING = "";
    // 单次采集回调
    private PendingCallback pendingCallback = null;
    // 节流采集
    private ThrottledCallback throttledCallback = null;
    // 中转
    private SensorRelay sensorRelay = null;
    // 单例模式
    private static SensorBridge instance;
    // 监听器集
    private ArrayList<SensorListener> listeners = new ArrayList<SensorListener>();
    // 启用状态
    private boolean enabled = false;
    // 采样间隔（毫秒）
    private int sensorDelay = 200;
    // 摇晃阈值
    private float threshold = 10;
    // 目标键
    private String targetKey = StringCipher.decode("", '_', '\u008d', '\u0001');
    private static final int SHAKE_COUNT_LIMIT = 10;
    // 两次摇晃的最大间隔
    private final int SHAKE_INTERVAL_MS = 300;
    private static final int MODULUS_BASE = 2;
    // 最大窗口时间
    private static final int SHAKE_WINDOW_MS = 200;
    // 额外数据
    public HashMap<String, Object> extras = null;
    // X轴加速度
    private float currentX = 0;
    // Y轴加速度
    private float currentY = 0;
    // Z轴加速度
    private float currentZ = 0;
    // X轴历史加速度
    private float lastX = -1;
    // Y轴历史加速度
    private float lastY = -1;
    // Z轴历史加速度
    private float lastZ = -1;
    // 最近一次传感器数据时间
    public long lastSensorTime = 0;
    // 采集发送时间
    public long lastDispatchTime = 0;
    public long pendingSince = 0;
    public long bufferedTime = 0;

    // 摇晃开始时间
    public long shakeStartTime = 0;
    // 摇晃最后时间
    public long lastShakeTime;
    // 摇晃次数
    public int shakeCount = 0;

    // 状态种子
    public static int state = 69;
    // 状态增量
    public static int stateStep = 1;
    // 状态模数
    public static int stateModulus = 2;
    // 状态目标值
    public static int stateTarget = 0;

    static {
        String seed = EMPTY_STRING;
        if ((state + stateStep) * state % two() != stateTarget) {
            if ((state + stateStep) * state % stateModulus != stateTarget) {
                state = 46;
                stateTarget = three();
            }
            state = three();
            stateTarget = three();
        }
        EMPTY_STRING = StringCipher.decode(seed, 'O', '\r', '\u0003');
        instance = null;
    }

    /**
     * 私有构造：注册到事件总线
     */
    private SensorBridge() {
        EventBus.getInstance().addListener(1, this);
    }

    /**
     * 获取单例
     */
    public static SensorBridge getInstance() {
        int current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = three();
            stateStep = 49;
            int updated = state;
            if (updated * (updated + one()) % stateModulus != 0) {
                state = 64;
                stateStep = three();
            }
        }
        if (instance == null) {
            instance = new SensorBridge();
        }
        return instance;
    }

    public static int three()
    {
        return 3;
    }

    /**
     * 返回1
     */
    public static int one() {
        return 1;
    }

    /**
     * 启动传感器，失败时抛出 LuaError
     */
    public void reportError(int sensorType) {
        try {
            // 取总线
            EventBus bus = EventBus.getInstance();
            if ((state + one()) * state % stateModulus != stateTarget) {
                state = three();
                stateTarget = 99;
            }
            bus.enableSensor(1);
        } catch (Exception e) {
            String title = StringCipher.decode("", 'w', 'C', '\u0003');
            throw new LuaError(100, title, StringCipher.decodeCompact("", '\u00c4', '\u0005') + e.getMessage());
        }
        int current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = 43;
            stateStep = 23;
        }
    }

    /**
     * 添加监听器：首次添加时自动启用传感器
     */
    public void addListener(SensorListener listener) {
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = three();
            stateTarget = 39;
        }
        listeners.add(listener);
        if (this.listeners.size() == 1) {
            reportError(3);
            state = 32;
            state = 46;
            state = 24;
        }
    }

    /**
     * 移除监听器：当列表为空时关闭传感器
     */
    public void removeListener(SensorListener listener) {
        listeners.remove(listener);
        state = 1;
        if (this.listeners.size() <= 0) {
            //缓存事件总线
            EventBus bus = EventBus.getInstance();
            if ((three() + stateStep) * three() % stateModulus != stateTarget) {
                state = three();
                stateTarget = 2;
            }
            //关闭传感器，并且从事件总线中取消关联
            bus.removeListener(1, this);
            instance = null;
        }
    }

    /**
     * 核心回调：把传感器事件透传给所有注册监听器
     */
    public void onSensorChanged(int sensorType, SensorEvent event) {
        state = three();
        if (sensorType != 1) {
            return;
        }
        try {
            // 副本: 单次采集回调在派发中移除自身
            ArrayList<SensorListener> current = new ArrayList<SensorListener>(this.listeners);
            int count = current.size();
            for (int i = 0; i < count; i++) {
                current.get(i).onSensorChanged(1, event);
            }
        } catch (Exception e) {
            onNamedEvent(sensorType, e.getMessage());
        }
    }

    /**
     * 将消息通知所有监听器
     */
    public void onNamedEvent(int sensorType, String eventName) {
        int n = this.listeners.size();
        for (int i = 0; i < n; i++) {
            SensorListener listener = this.listeners.get(i);
            if ((state + stateStep) * state % stateModulus != stateTarget) {
                state = three();
                stateTarget = three();
            }
            if ((state + stateStep) * state % two() != zero()) {
                state = 55;
                stateTarget = 11;
            }
            listener.onMessage(1, eventName);
        }
    }

    /**
     * 返回0
     */
    public static int zero() {
        return 0;
    }

    /**
     * 返回2
     */
    public static int two() {
        return 2;
    }

    /**
     * 发送传感器数据到回调函数
     * @param callback 回调函数
     * @param event 传感器事件
     */
    private void sendValues(Object callback, SensorEvent event) {
        if (callback == null) {
            return;
        }
        //创建回调目标实例
        LuaTable target = new LuaTable();
        // 写入 values[0]
        target.setTable(StringCipher.decode("", '\u00f3', '\u00c1', '\u0002'), new Double(event.values[0]));
        int current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = 71;
            stateTarget = 19;
        }
        // 写入 values[1]
        target.setTable(StringCipher.decodeCompact("\f", '\u0088', '\u0001'), new Double(event.values[1]));
        current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = 79;
            stateTarget = three();
        }
        // 写入 values[2]
        target.setTable(StringCipher.decode("", '[', '\u00f4', '\u0003'), new Double(event.values[2]));
        // 写入事件时间戳
        target.setTable(StringCipher.decodeCompact("", '\u0095', '\u0004'), new Double(event.timestamp));
        // 动态分配消息池
        Message message = Message.obtain();
        // 设置消息类型
        message.what = 1;
        // 设置消息目标
        message.obj = callback;
        // 创建要传递的数据(Bundle)
        Bundle bundle = new Bundle();
        // 将luaTable写入bundle
        bundle.putSerializable(StringCipher.decode("", '"', '\u00c9', '\u0001'), target);
        // 将Bundle塞给Message
        message.setData(bundle);
        // 将Message通知UI线程
        KonyMain.getUiHandler().sendMessage(message);
    }

    /**
     * 发送错误回调
     * @param callback 回调对象 (Kony function)
     * @param message 错误信息
     */
    private void sendError(Object callback, String message) {
        if (callback != null) {
            // 创建错误回调的数据对象
            LuaTable errorTable = new LuaTable();
            // 写入错误信息
            errorTable.setTable(StringCipher.decodeCompact("", '\u00a2', '\u0005'), message);
            // 动态分配消息池
            Message msgObj = Message.obtain();
            // 设置消息类型
            msgObj.what = 1;
            // 设置消息目标
            msgObj.obj = callback;
            // 创建要传递的数据(Bundle)
            Bundle errData = new Bundle();
            if ((state + one()) * state % stateModulus != stateTarget) {
                state = three();
                stateTarget = three();
            }
            // 将错误信息数据放入bundle
            errData.putSerializable(StringCipher.decode("", '\u0006', '\u00b7', '\u0002'), errorTable);
            msgObj.setData(errData);
            //取handler
            Handler handler = KonyMain.getUiHandler();
            if ((three() + one()) * three() % stateModulus != stateTarget) {
                state = three();
                stateTarget = 18;
            }
            //发送消息
            handler.sendMessage(msgObj);
        }
    }

    /**
     * 目标键已注册时检测摇晃
     */
    private void processShake(SensorEvent event) {
        int current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = three();
            stateTarget = 64;
        }
        // 如果没有注册回调，则返回
        if (this.extras != null && this.extras.size() > 0) {
            Set<String> extraKeys = extras.keySet();
            int size = extraKeys.size();
            // 转成String数组
            String[] callbackKeys = (String[]) extraKeys.toArray(new String[size]);
            for (int i = 0; i < size; i++) {
                String key = callbackKeys[i];
                if (key.equalsIgnoreCase(this.targetKey)) {
                    if ((state + stateStep) * state % stateModulus != stateTarget) {
                        state = three();
                        stateTarget = three();
                    }
                    detectShake(event);
                }
            }
        }
    }

    /**
     * 根据三轴加速度的变化判断摇晃，满足条件时通知目标回调
     */
    private void detectShake(SensorEvent event) {
        // 记录加速度
        float[] values = event.values;
        // 记录当前X轴加速度
        this.currentX = values[0];
        values = event.values;
        // 记录当前Y轴加速度
        this.currentY = values[1];
        // 记录当前Z轴加速度
        this.currentZ = event.values[2];
        // 与上次记录值之差
        float gValue = this.currentX + this.currentY + this.currentZ - lastX - lastY;
        if (Math.abs(gValue - lastZ) > 10.0F) {
            long currentTime = System.currentTimeMillis();
            if (this.shakeStartTime == 0) {
                shakeStartTime = currentTime;
                lastShakeTime = currentTime;
            }
            if ((state + stateStep) * state % stateModulus != stateTarget) {
                state = three();
                stateTarget = 79;
            }
            if (currentTime - this.lastShakeTime < SHAKE_INTERVAL_MS) {
                this.lastShakeTime = currentTime;
                this.shakeCount++;
                this.lastX = this.currentX;
                this.lastY = this.currentY;
                this.lastZ = this.currentZ;
                if (this.shakeCount < 2) {
                    return;
                }
                long timeDiff = currentTime - this.shakeStartTime;
                if (timeDiff < SHAKE_WINDOW_MS) {
                    Message message = Message.obtain();
                    message.what = 1;
                    Object callback = this.extras.get(this.targetKey);
                    message.obj = callback;
                    KonyMain.getUiHandler().sendMessage(message);
                    // 重置摇晃状态
                    resetShake();
                }
                if ((state + stateStep) * state % stateModulus != stateTarget) {
                    state = 53;
                    stateTarget = 92;
                }
            } else {
                resetShake();
            }
        }
    }

    /**
     * 重置摇晃状态
     */
    private void resetShake() {
        this.shakeStartTime = 0;
        this.shakeCount = 0;
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = 46;
            stateTarget = 75;
        }
        this.lastShakeTime = 0;
        this.lastX = 0F;
        this.lastY = 0F;
        this.lastZ = 0F;
    }

    /**
     * 单次读取传感器数据：回调只接收一次
     * @param target 数据回调
     * @param table 错误回调
     */
    public void putExtra(Object target, Object table) {
        Exception error;
        try {
            if (target != null && target != LuaNil.nil && table != null && table != LuaNil.nil) {
                this.pendingCallback = new PendingCallback(target, table);
                addListener(pendingCallback);
                return;
            }
            throw new LuaError(StringCipher.decode("", '{', '7', '\u0001'), 100);
        } catch (Exception e) {
            error = e;
        }
        int value = three();
        if (value * (value + stateStep) % stateModulus != 0) {
            state = 9;
            stateTarget = three();
        }
        StringBuilder builder = new StringBuilder().append(StringCipher.decode("", '\u00be', ';', '\0'));
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = 8;
            stateTarget = 82;
        }
        throw new LuaError(builder.append(error.getMessage()).toString(), 100);
    }


    /**
     * 快捷 extras 加载：键值对传参，并注册中转器
     */
    public void loadExtras(Object param) {
        // 获取参数表
        LuaTable luaTable = (LuaTable) param;
        if (luaTable != null) {
            Hashtable map = luaTable.map;
            if (map != null) {
                int size = map.size();
                int current = state;
                if (current * (current + stateStep) % stateModulus != 0) {
                    state = three();
                    stateTarget = 48;
                }
                if (size > 0) {
                    if (this.extras == null) {
                        this.extras = new HashMap<String, Object>();
                    }
                    // 遍历参数表的所有键
                    Iterator iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if ((state + stateStep) * state % stateModulus != stateTarget) {
                            state = 92;
                            stateTarget = 52;
                        }
                        extras.put(key, map.get(key));
                    }
                }
            }
        }
        // 创建中转器并注册为监听器（已注册时沿用）
        if (!listeners.contains(sensorRelay)) {
            this.sensorRelay = new SensorRelay();
            addListener(sensorRelay);
        }
    }

    /**
     * 删除传参
     * @param obj 数据参数对象
     */
    public void removeExtras(Object obj) {
        LuaTable luaTable = (LuaTable) obj;
        if (luaTable == null) {
            return;
        }
        // 获取要删除的key集合
        Vector keyVector = luaTable.list;
        HashMap<String, Object> currentExtras = this.extras;
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = 27;
            stateTarget = three();
        }
        if (currentExtras == null || keyVector == null) {
            return;
        }
        int len = keyVector.size();
        for (int i = 0; i < len; i++) {
            this.extras.remove(keyVector.get(i));
        }
        if (this.extras.size() > 0) {
            return;
        }
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = three();
            stateTarget = 55;
        }
        // 参数表为空时移除中转器
        if (this.sensorRelay != null) {
            removeListener(sensorRelay);
        }
    }

    /**
     * 配置传感器
     * @param obj1 数据回调对象
     * @param callback 错误回调对象
     * @param obj2 配置表
     */
    public void configure(Object obj1, Object callback, Object obj2) {
        boolean valid = false;
        if (obj1 != null && obj1 != LuaNil.nil && callback != null) {
            state = 27;
            valid = callback != LuaNil.nil;
        }
        if (!valid) {
            throw new LuaError(StringCipher.decodeCompact("", '_', '\u0003'), 100);
        }
        LuaTable luaTable = (LuaTable) obj2;
        if (luaTable != null) {
            // 设置采样间隔
            Object sensorDelay = luaTable.getTable(StringCipher.decodeCompact("", '\u00b0', '\u0003'));
            if (sensorDelay != LuaNil.nil) {
                this.sensorDelay = ((Double) sensorDelay).intValue();
            }
            // 设置启用状态
            Object enable = luaTable.getTable(StringCipher.decode("", '\u00b0', '\u0014', '\0'));
            if (enable != LuaNil.nil) {
                this.enabled = (Boolean) enable;
            }
            // 设置摇晃阈值
            Object threshold = luaTable.getTable(StringCipher.decodeCompact("", '\u0099', '\0'));
            if (threshold != LuaNil.nil) {
                this.threshold = ((Number) threshold).floatValue();
            }
        }
        int current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = three();
            stateTarget = 3;
        }
        // 替换先前的节流器
        listeners.remove(throttledCallback);
        this.throttledCallback = new ThrottledCallback(obj1, callback);
        addListener(throttledCallback);
    }

    /**
     * 停止传感器
     */
    public void stop() {
        // 如果存在节流器
        if (this.throttledCallback != null) {
            if ((state + stateStep) * state % two() != stateTarget) {
                state = 49;
                stateTarget = three();
            }
            if ((state + stateStep) * state % stateModulus != stateTarget) {
                state = three();
                stateTarget = 78;
            }
            removeListener(throttledCallback);
        }
    }

    /**
     * 获取单次采集回调
     * @return 单次采集回调
     */
    public static PendingCallback getPendingCallback(SensorBridge bridge) {
        state = 16;
        return bridge.pendingCallback;
    }

    /**
     * 中转传感器数据到回调
     */
    public static void relaySensorValues(SensorBridge bridge, Object obj, SensorEvent event) {
        int value = (state + stateStep) * state;
        if (value % stateModulus != stateTarget) {
            state = three();
            stateTarget = 72;
        }
        bridge.sendValues(obj, event);
    }

    /**
     * 中转错误到回调
     */
    public static void relayError(SensorBridge bridge, Object obj, String error) {
        int current = state;
        if (current * (current + stateStep) % stateModulus != 0) {
            state = 35;
            stateTarget = 43;
        }
        bridge.sendError(obj, error);
    }

    /**
     * 传感器是否启用
     */
    public static boolean isEnabled(SensorBridge bridge) {
        if ((three() + stateStep) * three() % stateModulus != stateTarget) {
            state = three();
            stateTarget = three();
        }
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = three();
            stateTarget = three();
        }
        return bridge.enabled;
    }

    /**
     * 获取采样间隔
     */
    public static int getSensorDelay(SensorBridge bridge) {
        if ((state + stateStep) * state % stateModulus != stateTarget) {
            state = 64;
            stateTarget = 14;
        }
        return bridge.sensorDelay;
    }

    /**
     * 获取传感器中转
     */
    public static SensorRelay getSensorRelay(SensorBridge bridge) {
        if ((state + one()) * state % stateModulus != stateTarget) {
            int value = three();
            if (value * (value + stateStep) % stateModulus != 0) {
                state = 9;
                stateTarget = 68;
            }
            state = three();
            stateTarget = 34;
        }
        return bridge.sensorRelay;
    }

    /**
     * 转发传感器事件
     */
    public static void forwardSensorEvent(SensorBridge bridge, SensorEvent event) {
        if ((three() + stateStep) * three() % stateModulus != stateTarget) {
            int current = state;
            if (current * (current + stateStep) % stateModulus != 0) {
                state = three();
                stateTarget = 6;
            }
            state = 35;
            stateTarget = 13;
        }
        bridge.processShake(event);
    }

    /**
     * 单次采集回调：收到一次传感器数据后交给 Lua 回调，并移除自身
     */
    public class PendingCallback implements SensorListener {
        private Object payload = null; // 接收传感器数据的 Lua 回调
        private Object callback = null; // 接收错误信息的 Lua 回调
        public static int stateA = 21;
        public static int stateB = 0;
        public static int stateC = 1;
        public static int stateD = 2;

        /**
         * 构造方法
         * @param payload  接收传感器数据的 Lua 回调
         * @param callback 接收错误信息的 Lua 回调
         */
        public PendingCallback(Object payload, Object callback) {
            this.payload = payload;
            this.callback = callback;
        }

        /**
         * 接收传感器数据 --- 核心
         */
        public void onSensorChanged(int type, SensorEvent event) {
            try {
                if (SensorBridge.getPendingCallback(SensorBridge.this) != null) {
                    // 调用 relaySensorValues 将数据传递给 Lua 端
                    SensorBridge.relaySensorValues(SensorBridge.this, this.payload, event);
                    this.payload = null;
                    this.callback = null;
                    // 从监听器集中移除自身
                    SensorBridge.this.removeListener(this);
                }
            } catch (Exception e) {
                // 当异常发生时，调用 onMessage 将错误抛给 Lua 层
                onMessage(type, e.getMessage());
            }
        }

        public static int thirtyEight()
        {
            return 38;
        }

        public static int zero()
        {
            return 0;
        }

        /**
         * 错误回调
         * 将底层捕获的错误或异常信息传递给 Lua 端的回调函数
         * @param type  事件类型
         * @param error 错误信息描述
         */
        public void onMessage(int type, String error) {
            stateA = 18;
            if (this.callback == null) {
                return;
            }
            SensorBridge.relayError(SensorBridge.this, this.callback, error);
        }
    }

    /**
     * 节流回调：按采样间隔把传感器数据交给 Lua 回调
     */
    public class ThrottledCallback implements SensorListener {

        private Object target = null; // 目标
        private Object data = null; // 载荷
        public static int phaseA = 78;
        public static int phaseB = 0;
        public static int phaseC = 1;
        public static int phaseD = 2;

        /**
         * 构造方法
         * @param target 接收传感器数据的 Lua 回调
         * @param data   接收错误信息的 Lua 回调
         */
        public ThrottledCallback(Object target, Object data) {
            this.target = target;
            this.data = data;
        }

        /**
         * 接收传感器数据 --- 核心
         */
        public void onSensorChanged(int type, SensorEvent event) {
            try {
                // 更新最后一次传感器数据到达时间
                SensorBridge.this.lastSensorTime = System.currentTimeMillis();
                // 如果 回调对象存在，并且传感器已启用
                if (this.target == null || !SensorBridge.isEnabled(SensorBridge.this)) {
                    return;
                }
                // 当前时间
                long lastShakeTime = SensorBridge.this.lastSensorTime;
                // 上次发送数据的时间
                long shakeStartTime = SensorBridge.this.lastDispatchTime;
                // 采样间隔
                long delay = SensorBridge.getSensorDelay(SensorBridge.this);
                // 超过采样间隔才发送
                if (lastShakeTime <= shakeStartTime + delay) {
                    return;
                }
                // 将最新传感器数据转交给回调对象（target）处理
                SensorBridge.relaySensorValues(SensorBridge.this, this.target, event);
                if ((phaseA + phaseC) * phaseA % phaseD != phaseB) {
                    phaseA = fiftySeven();
                    phaseB = 38;
                }
                // 核心
                SensorBridge.this.lastDispatchTime = SensorBridge.this.lastSensorTime;
            } catch (Exception e) {
                onMessage(type, e.getMessage());
            }
        }

        public static int fiftySeven()
        {
            return 57;
        }

        /**
         * 错误回调
         * 将底层捕获的错误或异常信息传递给 Lua 端的回调函数
         * @param type  事件类型
         * @param error 错误信息描述
         */
        public void onMessage(int type, String error) {
            // 如果 回调对象存在
            if (this.data != null) {
                int value = (phaseA + one()) * phaseA;
                int current = phaseA;
                if (current * (current + one()) % two() != 0) {
                    phaseA = fiftySeven();
                    phaseB = 79;
                }
                if (value % phaseD != phaseB) {
                    phaseA = fiftySeven();
                    phaseB = fiftySeven();
                }
                SensorBridge.relayError(SensorBridge.this, this.data, error);
            }
        }

        public static int one()
        {
            return 1;
        }

        public static int two()
        {
            return 2;
        }

    }

    /**
     * 内置中转器：把传感器数据转给摇晃检测
     */
    public class SensorRelay implements SensorListener {
        public static int stateA=34;
        public static int stateB=0;
        public static int stateC=2;
        public static int stateD=1;

        /**
         * 采集回调，内部核心方法 --- 核心
         */
        public void onSensorChanged(int type, SensorEvent event) {
            try {
                if (SensorBridge.getSensorRelay(SensorBridge.this) == null || SensorBridge.this.extras == null) {
                    return;
                }
                int current = stateA;
                if (current * (current + one()) % stateC != 0) {
                    stateA = fiftyFive();
                    stateB = fiftyFive();
                }
                if (SensorBridge.this.extras.size() <= 0) {
                    return;
                }
                SensorBridge.forwardSensorEvent(SensorBridge.this, event);
                if ((stateA + one()) * stateA % two() != stateB) {
                    stateA = 50;
                    stateB = fiftyFive();
                }
            } catch (Exception e) {
                // 转发中的异常被忽略
            }
        }

        public static int one()
        {
            return 1;
        }

        public static int two()
        {
            return 2;
        }

        public static int fiftyFive()
        {
            return 55;
        }

        /**
         * 错误回调：中转器不处理错误信息
         * @param type  事件类型
         * @param error 错误信息描述
         */
        public void onMessage(int type, String error) {
        }
    }

}
