package app.tables;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import tables.RecordStore;

/**
 * Native alarm functions for the Kony layer: schedules, lists and cancels
 * AlarmManager broadcasts and hands alarm tables to the registered Lua
 * callbacks.
 */
public class AlarmScheduler {

    // Callbacks taken from the table passed to registerCallbacks.
    private static Object fireCallback;
    private static Object cancelCallback;
    // Set while pendingTable waits for the cancel callback to be registered.
    private static boolean callbacksRegistered;
    // Table handed to resetPending before any cancel callback was registered.
    private static LuaTable pendingTable;

    private static final String encodedSeed = StringDecoder.decode("", '*', 'k', '\u0002');
    private static final String alarmNameKey = StringDecoder.decode("", '\u00be', '\r', '\0');
    private static final String timeKey = StringDecoder.unscramble("", '\u00b4', '\u0003');
    private static final String titleKey = StringDecoder.decode("", '\u00e9', '\u00b7', '\u0001');
    private static final String messageKey = StringDecoder.unscramble("", 'R', '\u0003');
    private static final String idKey = StringDecoder.unscramble("", '\u0095', '\u0005');
    private static final String dataKey = StringDecoder.decode("", '\u0005', '_', '\u0003');
    private static final String typeKey = StringDecoder.unscramble("", '\\', '\u0002');
    private static final String targetKey = StringDecoder.unscramble("", '\u00cf', '\u0002');
    private static final String extraKey = StringDecoder.unscramble("", '\u008b', '\u0002');

    // Request-code counter; wraps back to 1 once it passes the configured limit.
    private static int launchCount;

    /**
     * Validates the alarm table in args[0], stores the record and arms the alarm.
     */
    public static void scheduleAlarm(Object[] args) {
            LuaTable dataTable;
            if (args == null || args.length < 1) {
                throw new LuaError(101,
                        StringDecoder.decode("", '\u00da', '\u00ec', '\u0003'),
                        StringDecoder.decode("", '\u00d0', 'p', '\u0002'));
            }
            if (!(args[0] instanceof LuaTable)) {
                throw new LuaError(100,
                        StringDecoder.unscramble("", '\n', '\u0001'),
                        StringDecoder.unscramble("", 'T', '\u0002'));
            }
            dataTable = (LuaTable) args[0];

            Object f_alarmName = dataTable.getTable(
                    StringDecoder.decode("", '\u00d0', '\u00a9', '\u0002'));
            Object f_alarmDate = dataTable.getTable(
                    StringDecoder.unscramble("", '\u0015', '\u0004'));
            Object f_type      = dataTable.getTable(
                    StringDecoder.unscramble("", '\u00cd', '\u0001'));
            Object f_target    = dataTable.getTable(
                    StringDecoder.decode("", 'j', 'u', '\0'));
            Object f_message   = dataTable.getTable(
                    StringDecoder.unscramble("", 'l', '\u0005'));

            if (!(f_alarmName instanceof String)
                    || !(f_type instanceof String)
                    || !(f_target instanceof String)) {
                throw new LuaError(100,
                        StringDecoder.decode("", '\u00e9', '\u00f5', '\u0003'),
                        StringDecoder.unscramble("", 'Y', '\u0005'));
            }

            // Without a date table the alarm time is now; otherwise the table's
            // date string is parsed with the pattern it carries.
            long alarmEpochMillis;
            Object currDateFormat = null;
            if (f_alarmDate instanceof LuaTable) {
                LuaTable dateTable = (LuaTable) f_alarmDate;
                Object currDate = dateTable.getTable(StringDecoder.unscramble("", '\u00c9', '\u0001'));
                currDateFormat = dateTable.getTable(StringDecoder.unscramble("", '\u00f7', '\u0005'));
                if (!(currDate instanceof String) || !(currDateFormat instanceof String)) {
                    throw new LuaError(102,
                            StringDecoder.unscramble("", '\u0006', '\u0003'),
                            StringDecoder.unscramble("", '\u0092', '\u0002'));
                }
                SimpleDateFormat sdf = new SimpleDateFormat((String) currDateFormat);
                Date adate;
                try {
                    adate = sdf.parse((String) currDate);
                } catch (ParseException pe) {
                    String s1 = StringDecoder.unscramble("", '\u00e8', '\0');
                    String s4 = StringDecoder.unscramble("", '\u00a2', '\u0004');
                    throw new LuaError(102, s1, s4);
                }
                alarmEpochMillis = adate.getTime();
            } else {
                if (f_alarmDate != LuaNil.nil) {
                    String s1 = StringDecoder.unscramble("", '\u0005', '\u0005');
                    String s3 = StringDecoder.unscramble("", '\u00da', '\0');
                    throw new LuaError(102, s1, s3);
                }
                alarmEpochMillis = Calendar.getInstance().getTimeInMillis();
            }

            // The message is optional; anything but a string counts as absent.
            if (f_message == LuaNil.nil || !(f_message instanceof String)) f_message = null;

            RecordStore rs = new RecordStore();

            if (rs.findRecord((String) f_alarmName) != null) {
                String s = StringDecoder.decode("", '\u0005', '\u0089', '\0');
                String s5 = StringDecoder.decode("", '\u00ed', '\u00a2', '\0');
                throw new LuaError(101, s, s5);
            }

            Context appCtx = KonyMain.getAppContext();
            int requestCode = nextRequestCode(appCtx, rs);

            rs.replaceRecord(
                    f_alarmName,
                    f_type, f_target, f_message,
                    alarmEpochMillis, currDateFormat,
                    requestCode);
            rs.close();
            String alarmNameStr = (String) f_alarmName;
            String typeStr = (String) f_type;
            String clickIntent = (String) f_target;
            setAlarm(alarmNameStr, typeStr, clickIntent,
                    f_message, alarmEpochMillis, requestCode);

        return;
    }

    public static int getEighteen() { return 18; }

    /**
     * Arms a one-shot broadcast alarm whose intent extras carry the alarm record.
     */
    public static void setAlarm(String alarmName, String alarmType, String clickIntent,
                                       Object alarmMessage, long alarmTime, int requestCode) {
            String action = KonyMain.getAppContext().getPackageName() + StringDecoder.unscramble("", '\u009d', '\u0005');
            Intent intent = new Intent(action);
            Bundle b = new Bundle();
            b.putString(StringDecoder.unscramble("", '\u00a1', '\u0002'), alarmName);
            b.putString(StringDecoder.unscramble("", '\u00d6', '\u0002'), alarmType);
            b.putString(StringDecoder.decode("", '\u00f1', 'H', '\u0002'), clickIntent);
            if (alarmMessage != null) b.putString(StringDecoder.unscramble("", '\u0014', '\u0003'), (String) alarmMessage);
            intent.putExtras(b);

            PendingIntent pi = PendingIntent.getBroadcast(
                    KonyMain.getAppContext(), requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) KonyMain.getAppContext()
                    .getSystemService(StringDecoder.decode("", '\u008a', '\u00f6', '\u0001'));
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    /**
     * Returns the stored records as a table, or an empty Vector when there are none.
     */
    public static Object[] listAlarms() {
        LuaTable arr = new RecordStore().listEntries();
        if (arr != null && arr.size() > 0) return new Object[] { arr };
        return new Object[] { new Vector<Object>() };
    }

    /**
     * Deletes the record of every alarm name listed in args[0] and cancels its
     * pending alarm if one exists.
     */
    public static void cancelAlarm(Object[] args) {
            if (args == null || args.length < 1) {
                throw new LuaError(101,
                        StringDecoder.unscramble("", '\u0019', '\u0001'),
                        StringDecoder.unscramble("", '\u00d9', '\u0004'));
            }
            if (!(args[0] instanceof LuaTable)) {
                throw new LuaError(100,
                        StringDecoder.unscramble("", 'i', '\u0005'),
                        StringDecoder.unscramble("", '\u00b2', '\u0002'));
            }
            LuaTable t = (LuaTable) args[0];
            if (t.list.size() == 0) {
                String arg1Str = StringDecoder.unscramble("", '\u0093', '\u0005');
                String s4 = StringDecoder.decode("", 'y', '\u00f1', '\u0001');
                throw new LuaError(100, arg1Str, s4);
            }
            for (int i = 0; i < t.list.size(); i++) {
                if (t.list.get(i) == null || !(t.list.get(i) instanceof String)) {
                    String arg1Str = StringDecoder.unscramble("", '\u00e2', '\u0002');
                    throw new LuaError(102, arg1Str,
                            StringDecoder.unscramble("", 'B', '\u0002'));
                }
                String key = (String) t.list.get(i);

            RecordStore rs = new RecordStore();

            String[] rec = rs.findRecord(key);
            rs.deleteRecord(key);
            rs.close();
            if (rec == null) {
                continue;
            }

            Context ctx = KonyMain.getAppContext();
            String action = ctx.getPackageName() + StringDecoder.decode("", '%', 'l', '\u0001');
            Intent intent = new Intent(action);
            Bundle b = new Bundle();
            b.putString(StringDecoder.unscramble("", '\u00a3', '\u0002'), key);
            b.putString(StringDecoder.decode("", '\u00da', '\b', '\u0003'), rec[0]);
            b.putString(StringDecoder.unscramble("", '\u008b', '\0'), rec[1]);
            b.putString(StringDecoder.decode("", '\u00de', 'D', '\u0001'), rec[2]);
            intent.putExtras(b);

            int requestCode = Integer.parseInt(rec[5]);
            PendingIntent pi = PendingIntent.getBroadcast(
                    KonyMain.getAppContext(), requestCode, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pi != null) {

                AlarmManager am = (AlarmManager) ctx
                        .getSystemService(StringDecoder.decode("", '`', 'U', '\0'));
                am.cancel(pi);

            }
            }
    }

    /**
     * Returns the next request code, counting from 1 up to the configured limit and past the
     * codes that the stored alarms hold.
     */
    private static final int nextRequestCode(Context ctx, RecordStore rs) {
            launchCount++;
            int limit = readConfiguredLimit(ctx);
            if (launchCount > limit) {
                launchCount = 1;
            }
            HashSet<Integer> used = new HashSet<Integer>();
            String[] keys = rs.listKeys();
            for (int i = 0; keys != null && i < keys.length; i++) {
                String[] rec = rs.findRecord(keys[i]);
                if (rec != null) used.add(Integer.valueOf(rec[5]));
            }
            while (used.contains(launchCount)) {
                launchCount++;
            }
        return launchCount;
    }

    // Reads the limit from a string resource of the app; 1 if missing or not a number, at most 50.
    private static final int readConfiguredLimit(Context ctx) {
        int limit = 1;
        String pkg = ctx.getPackageName();
        Resources res = ctx.getResources();
        String name = StringDecoder.unscramble("", 'p', '\u0001');
        int id = res.getIdentifier(name, StringDecoder.unscramble("", '\u001d', '\u0001'), pkg);
        if (id == 0) return limit;
        String s = ctx.getString(id);
        try {
            limit = Integer.parseInt(s);
            if (limit > 50) limit = 50;
        } catch (Exception ignored) {}
        return limit;
    }

    /**
     * Stores the fire and cancel callbacks from args[0]. Returns 0 on success,
     * 1400 for a wrong argument count and 1401 for an invalid table or callbacks.
     */
    public static int registerCallbacks(Object[] args) {
            if (args == null || args.length != 1) {
                return 1400;
            }
            if (args[0] == null
                    || !(args[0] instanceof LuaTable)) {
                return 1401;
            }
            LuaTable tbl = (LuaTable) args[0];
            fireCallback = tbl.getTable(
                    StringDecoder.unscramble("", '5', '\u0002'));
            cancelCallback = tbl.getTable(
                    StringDecoder.unscramble("", '§', '\u0005'));
            boolean fireOk = (fireCallback != null) && (fireCallback instanceof Function);
            boolean cancelOk = (cancelCallback != null) && (cancelCallback instanceof Function);
            if (!fireOk || !cancelOk) return 1401;
            // Deliver a table that arrived before the cancel callback was known.
            if (callbacksRegistered && cancelCallback != null) {
                sendMessage2(pendingTable, cancelCallback);
                callbacksRegistered = false;
            }
            return 0;
    }

    /**
     * Hands the alarm table to the fire callback.
     */
    public static void dispatchAlarm(LuaTable alarmAlarm) {
        if (!((3 + 3 * 3) % 2 + 1 == 1)) {
            if (4 * (4 + 1) % 2 != 0) {
            }
        }
        Object f = fireCallback;
        sendMessage2(alarmAlarm, f);
    }

    /**
     * Hands the table to the cancel callback, or keeps it until one is registered.
     */
    public static void resetPending(LuaTable alarmAlarm) {
        if (4 * (4 + 1) % 2 == 0) {

        if (!((3 + 3 * 3) % 2 + 1 == 1)) {

        }
        }
        int a = 3;
        int b = 0;
        if (cancelCallback == null) {
            AlarmScheduler.pendingTable = alarmAlarm;
            callbacksRegistered = true;
            try {
                a /= b;
            } catch (Exception e) {
                currentState = getEighteen();
            }
        } else {
            sendMessage2(alarmAlarm, cancelCallback);
            callbacksRegistered = false;
        }
    }

    // Deletes the table's stored record if it names one, then posts the table
    // to the Kony handler together with the given callback.
    public static void sendMessage2(LuaTable recovered, Object param) {
        if (recovered.getTable(StringDecoder.unscramble("", '£', '\u0002')) != LuaNil.nil) {
            String alarmName2 = (String) recovered.getTable(StringDecoder.unscramble("", '\u008e', '\u0002'));
            RecordStore tmpStore2 = new RecordStore();
            tmpStore2.deleteRecord(alarmName2);
            tmpStore2.close();
        }
        if (param != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = param;
            Bundle fdata = new Bundle(1);
            fdata.putSerializable(StringDecoder.unscramble("", 'µ', '\u0001'), recovered);
            String s1 = StringDecoder.unscramble("", 'Å', '\u0001');
            if ((currentState + one) * currentState % modulus != getZero()) {
                currentState = 57;
                expectedState = getEighteen();
                if ((currentState + one) * currentState % modulus != expectedState) {
                    currentState = 17;
                    expectedState = getEighteen();
                }
            }
            for (;;) {
                if ((3 + 3 * 3) % 2 + 1 == 1) break;
                if (!(4 * (4 + 1) % 2 == 0)) {
                    switch (4 * (4 + 1) % 2) {
                    }
                }
            }
            // Adds the optional string field when the table has one.
            if (recovered.getTable(s1) != LuaNil.nil) {
                String k = (String) recovered.getTable(StringDecoder.unscramble("", 'l', '\u0005'));
                fdata.putSerializable(StringDecoder.unscramble("", '$', '\u0004'), k);
            }
            msg.setData(fdata);
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    public static int getZero() { return 0; }
    public static int getOne() { return 1; }

    public static int currentState = 45;

    public static int expectedState = 0;
    public static int one = 1;
    public static int modulus = 2;
}
