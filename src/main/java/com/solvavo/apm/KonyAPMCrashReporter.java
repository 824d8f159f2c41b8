package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import app.tables.CommonUtil;
import app.tables.ArgChecker;
import app.tables.StringCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Map;

public class KonyAPMCrashReporter implements java.lang.Thread.UncaughtExceptionHandler {

    public static int checkValue = 0;

    public static int oneValue = 1;

    public static int mainValue = 30 + 60;

    public static int divisor = 32 / 16;

    private static final String decodeKey = StringCipher.decode("", '\u0001', '\u0003');

    public static int constant1() {
        return 1;
    }

    public static int constant2() {
        return 2;
    }

    public static int constant0() {
        return 0;
    }

    public static int constant24() {
        return 12 * constant2();
    }


    public static class CrashReport implements Serializable {
        public int crashId = -1;
        public String exceptionName = null;
        public String exceptionMessage = null;
        public String appVersion = null;
        public String deviceModel = null;
        public int signalNumber = -1;
        public String crashedThreadStack = null;
        public String threadDump = null;
        public String activityInfo = null;
        public String userData = null;
        public double usedMemoryMb = -1.0;
        public double freeStorageMb = -1.0;
        public double totalStorageMb = -1.0;
        public double cpuUsage = -1.0;
        public double batteryLevel = -1.0;
        public String rootStatus = null;

        public CrashReport() {
        }
    }


    private static Object userData = null;
    private static boolean installed = false;
    public static Thread.UncaughtExceptionHandler previousHandler = null;


    public static void install() {
        if (installed) {
            return;
        }
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        previousHandler = prev;
        Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
        KonyJSVM.registerSignalHandler();
        installed = true;
    }


    public static void uninstall() {
        if (!installed) {
            return;
        }
        if (previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        installed = false;
    }


    public static void setUserData(Object data) {
        userData = data;
    }


    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuffer dump = new StringBuffer();
        appendHeader(dump);
        String expClass = ex.getClass().getPackage().getName() + StringCipher
                .decodeExtended("", '\u00c4', '\u0017', '\0')
                + ex.getClass().getSimpleName();
        String expMsg = expClass + StringCipher.decode("", '\u00f0', '\u0002')
                + ex.getMessage();
        dump.append(expMsg + StringCipher
                .decodeExtended("", 'S', '\u0010', '\u0003'));
        String crashedStack = formatThreadStack(thread, ex.getStackTrace());
        dump.append(crashedStack + StringCipher
                .decode("", 'E', '\u0002'));
        for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces()
                .entrySet()) {
            if (thread == entry.getKey()) {
                continue;
            }
            dump.append(formatThreadStack(entry.getKey(), entry.getValue()));
            dump.append(StringCipher
                    .decode("", '\u009b', '\u0001'));
        }
        CrashReport report = new CrashReport();
        report.exceptionName = expClass;
        report.exceptionMessage = expMsg;
        report.crashedThreadStack = crashedStack;
        report.userData = userData != null ? userData.toString() : null;
        report.threadDump = dump.toString();
        if (KonyMain.getActivityContext() != null) {
            report.activityInfo = KonyMain.getActivityContext().getCrashReportState();
        }
        saveReport(report);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    // Currently adds nothing to the buffer.
    private static void appendHeader(StringBuffer buffer) {
    }

    private static void fillSystemInfo(CrashReport report) {
        report.usedMemoryMb = getUsedMemoryMb();
        report.batteryLevel = getBatteryLevel();
        report.rootStatus = getRootStatus();
        report.totalStorageMb = getTotalStorageMb(Environment.getDataDirectory());
        report.freeStorageMb = getFreeStorageMb(Environment.getDataDirectory());
        report.cpuUsage = getCpuUsage();
    }

    private static double getCpuUsage() {
        int pid = android.os.Process.myPid();
        try {
            String[] parts = readProcessStat(pid).trim()
                    .split(StringCipher.decode("", 'a', '\u0001'));
            String rssKb = parts[2].replace(StringCipher
                    .decodeExtended("", 'x', '4', '\u0001'), "");
            return Double.parseDouble(rssKb);
        } catch (Exception e) {
            // Falls back to sampling when the command output cannot be used.
            return readCpuUsage(pid);
        }
    }

    // Samples the system and process times twice, 200 ms apart.
    private static double readCpuUsage(int pid) {
        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(StringCipher.decode("", '0', '\u0003'),
                    StringCipher.decodeExtended("", '\u00ab', '\u00e5', '\u0002'));
            String line = r.readLine();
            r.close();
            String[] t1 = line.split(StringCipher.decode("", '\u00b9', '\u0001'));
            long systemTime1 = Long.parseLong(t1[1])
                    + Long.parseLong(t1[2])
                    + Long.parseLong(t1[3]) + Long.parseLong(t1[4])
                    + Long.parseLong(t1[5])
                    + Long.parseLong(t1[6]) + Long.parseLong(t1[7]);
            String cpuPath = StringCipher.decodeExtended("", '\u0019', '/', '\u0003') + pid
                    + StringCipher.decode("", '\u0083', '\u0003');
            r = new RandomAccessFile(cpuPath,
                    StringCipher.decode("", '\u00cb', '\u0004'));
            line = r.readLine();
            r.close();
            String[] cStats = line.split(StringCipher.decode("", '\u0087', '\u0002'));
            long cUtime = Long.parseLong(cStats[13]);
            long cStime = Long.parseLong(cStats[14]);
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
            r = new RandomAccessFile(StringCipher.decode("", '\u000f', '\u0002'),
                    StringCipher.decodeExtended("", '\u00d9', 'G', '\u0002'));
            line = r.readLine();
            r.close();
            t1 = line.split(StringCipher.decode("", '\u00a9', '\u0001'));
            long systemTime2 = Long.parseLong(t1[1])
                    + Long.parseLong(t1[3])
                    + Long.parseLong(t1[5])
                    + Long.parseLong(t1[4]);
            systemTime2 += Long.parseLong(t1[6])
                    + Long.parseLong(t1[7])
                    + Long.parseLong(t1[2]);
            r = new RandomAccessFile(cpuPath,
                    StringCipher.decodeExtended("", '\u00c2', '\u008c', '\u0001'));
            line = r.readLine();
            r.close();
            cStats = line.split(
                    StringCipher.decode("", '\u000b', '\u0002'));
            long cUtime2 = Long.parseLong(cStats[13]);
            long cStime2 = Long.parseLong(cStats[14]);
            return (double) ((cStime2 - cStime + cUtime2 - cUtime) * 100L)
                    / (systemTime2 - systemTime1);
        } catch (Exception ex) {
            CommonUtil.closeQuietly(r);
            ex.printStackTrace();
            return -1.0;
        }
    }

    private static String readProcessStat(int pid) throws Exception {
        String[] cmd = {StringCipher.decode("", '(', '\u0004'),
                StringCipher.decode("", '\u00dd', '\u0005'), StringCipher
                .decodeExtended("", ']', '\u00ae', '\u0001')
                + pid
                + StringCipher.decodeExtended("", '\u00d6', '!', '\u0003')};
        InputStream is = Runtime.getRuntime().exec(cmd).getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        return new BufferedReader(isr).readLine();
    }

    private static String getRootStatus() {
        if (!ArgChecker.check(1)) {
            if (ArgChecker.check(0)) {
                return StringCipher.decode("", '\u00f8', '\0');
            }
            return StringCipher.decode("", '\u0090', '\u0001');
        }
        return StringCipher.decodeExtended("", 'L', '\u00ad', '\u0003');
    }

    private static double getUsedMemoryMb() {
        long totalMemory = Runtime.getRuntime().totalMemory();
        long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
        return (double) usedMemory / (1024.0 * 1024.0);
    }

    private static double getBatteryLevel() {
        Context context = KonyMain.getAppContext();
        if (context == null) {
            return -1;
        }
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
                StringCipher.decode("", 'M', '\u0004')));
        double level = batteryStatus.getIntExtra(
                StringCipher.decode("", 'V', '\u0001'), 0);
        double scale = batteryStatus.getIntExtra(
                StringCipher.decode("", ';', '\u0004'), 100);
        return level * 100.0d / scale;
    }

    private static double getTotalStorageMb(File dir) {
        StatFs statFs = new StatFs(dir.getAbsolutePath());
        long totalBlocks = 0;
        long blockSize = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            totalBlocks = statFs.getBlockCountLong();
            blockSize = statFs.getBlockSizeLong();
        } else {
            totalBlocks = statFs.getBlockCount();
            blockSize = statFs.getBlockSize();
        }
        return ((double) totalBlocks / 1024.0) * ((double) blockSize / 1024.0);
    }

    private static double getFreeStorageMb(File dir) {
        StatFs statFs = new StatFs(dir.getAbsolutePath());
        long freeBlocks = 0;
        long blockSize = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            freeBlocks = statFs.getAvailableBlocksLong();
            blockSize = statFs.getBlockSizeLong();
        } else {
            freeBlocks = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        }
        return ((double) freeBlocks / 1024.0) * ((double) blockSize / 1024.0);
    }

    public static String formatThreadStack(Thread thread, StackTraceElement[] stack) {
        StringBuffer buf = new StringBuffer();
        String temp = StringCipher.decode("", '\u00c0', '\u0004') + thread.getName() + StringCipher
                .decode("", '\u001b', '\u0003') + thread
                .getId() + StringCipher.decodeExtended("", '\u000e', '\u0080', '\0');
        buf.append(temp + thread.getState().name() + StringCipher
                .decodeExtended("", '\u0002', '\u00cc', '\u0002'));
        if (stack == null) {
            stack = thread.getStackTrace();
        }
        for (final StackTraceElement e : stack) {
            buf.append(e.toString() + StringCipher
                    .decode("", 'F', '\u0005'));
        }
        return buf.toString();
    }

    public static void reportNativeCrash(String crashInfo) {
        if (!installed) {
            return;
        }
        StringBuffer dump = new StringBuffer();
        appendHeader(dump);
        String reason = StringCipher.decode("", '\u001f', '\0') + crashInfo;
        dump.append(reason + StringCipher
                .decode("", '\u00b2', '\0'));
        Thread thread = Thread.currentThread();
        String crashedStack = formatThreadStack(thread, thread.getStackTrace());
        dump.append(crashedStack + StringCipher
                .decode("", '\u009d', '\u0002'));
        for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces()
                .entrySet()) {
            if (thread == entry.getKey()) {
            } else {
                dump.append(formatThreadStack(entry.getKey(), entry.getValue()));
                dump.append(StringCipher.decode("", '\u00e2', '\u0004'));
            }
        }
        CrashReport report = new CrashReport();
        report.exceptionName = reason;
        report.threadDump = dump.toString();
        report.exceptionMessage = reason;
        report.crashedThreadStack = crashedStack;
        if (KonyMain.getActivityContext() != null) {
            report.activityInfo = KonyMain.getActivityContext().getCrashReportState();
        }
        saveReport(report);
    }

    private static void saveReport(CrashReport report) {
        fillSystemInfo(report);
        try {
            Context ctx = KonyMain.getAppContext();
            FileOutputStream fileOutputStream = ctx.openFileOutput(
                    StringCipher.decode("", '.', '\u0001'),
                    Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
            out.writeObject(report);
            out.flush();
            out.close();
            try {
                fileOutputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    public static CrashReport loadPendingReport() {
        try {
            Context ctx = KonyMain.getAppContext();
            FileInputStream fis = ctx.openFileInput(StringCipher.decode("", '\u009d', '\u0001'));
            ObjectInputStream ois = new ObjectInputStream(fis);
            return (CrashReport) ois.readObject();
        } catch (Exception e) {
            // No readable pending report.
        }
        return null;
    }

    public static void clearPendingReport() {
        try {
            Context ctx = KonyMain.getAppContext();
            File file = new File(ctx.getFilesDir(),
                    StringCipher.decodeExtended("", 'T', '<', '\0'));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }
}
