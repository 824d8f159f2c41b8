package app.tables;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class WorkerVmThread extends Thread implements JsCallbackHandler, KonyJavaScriptVM.ScriptLoadListener {
    private KonyScriptHost host = null;
    private static Vector<WorkerVmThread> activeThreads;
    public Vector<WorkerVmThread> childThreads = new Vector<>();
    public Vector<Function> initCallbacks = new Vector<>();
    public Vector<Function> destroyCallbacks = new Vector<>();
    public ArrayList<Object> pendingMessages = null;
    public boolean workerReady = false;
    private boolean finishRequested = false;
    public int lastStatus = 0;
    public String lastErrorMessage = null;
    public HandlerWrapper messenger = null;
    public long workerVmId = 0L;
    private static String pendingText = "";
    public static int phaseState = 91;
    public static int phaseTarget = 0;
    public static int phaseC = 1;
    public static int phaseD = 2;

    public WorkerVmThread(KonyScriptHost host) {
        this.host = host;
        if (activeThreads == null) {
            activeThreads = new Vector<>();
        }
        activeThreads.add(this);
    }

    public void addChild(WorkerVmThread child) {
        childThreads.add(child);
    }

    public synchronized void invokeCallbacks(Object obj) {

        class DataHandler implements Runnable {
            public static int phaseA = 35;
            public static int phaseB = 1;
            public static int phaseC = 2;
            public void run() {
                LuaTable resultTable;
                resultTable = new LuaTable(0,1);
                String payloadKey = StringDecoder.decode("", ';', '\0');
                resultTable.setTable(payloadKey, obj);
                // A copy: a listener may remove itself as the message goes round.
                Vector<Function> callbacks = new Vector<Function>(initCallbacks);
                int callbackCount = callbacks.size();
                for (int i = 0; i < callbackCount; i++) {
                    Function initCallback = callbacks.get(i);
                    try {
                        initCallback.execute(new Object[]{resultTable});
                    } catch (Exception e) {
                        // ignored, the remaining callbacks still run
                    }
                }
            }
            public static int getPhaseValueZero() { return 0; }

            public static int getPhaseValueEleven() { return 11; }

        }

        if (messenger != null && workerReady) {
            messenger.post(new DataHandler());
            return;
        }
        // queued until the worker script has been started
        if (pendingMessages == null) {
            pendingMessages = new ArrayList<Object>();
        }
        pendingMessages.add(obj);
    }

    private void registerLibraries(Library[] libraries) {
        libraries[7] = new ArgChecker(KonyMain.getAppContext());
    }

    private void registerPendingLibraries() {
        ArrayList pendingLibraries = DefaultLibrary.getPendingLibraries();
        if (pendingLibraries != null && pendingLibraries.size() > 0) {
            for (int i = 0; i < pendingLibraries.size(); i++) {
                KonyMain.getWidgetBridge().initialize((Library) pendingLibraries.get(i), 1, false);
            }
        }
    }

    private void runStartupScript(long vmId) {
        String libraryName = StringDecoder.decode("", '\u0006', '\u0004');

        String[] bootstrapArgs = {StringDecoder.decode("", '\u0093', '\u0003'),
                StringDecoder.decode("", '\u000f', '\0')};
        if (KonyMain.getAppType() == 3) {
            if (AppFiles.hasCachedFiles) {
                AppFiles.PathInfo pathInfo = AppFiles.getPathInfo();
                libraryName = pathInfo.getPath();
            }
            KonyJavaScriptVM.loadScriptFiles(libraryName, bootstrapArgs, this);
        } else {
            KonyJavaScriptVM.loadScriptFiles(StringDecoder.decode("", '^', '\u0004'), bootstrapArgs, this);
        }

        if (!host.sourcePath.endsWith(StringDecoder.decode("", 'd', '\0'))) {
            ScriptFileCheck.reportMissing(host.sourcePath);
            return;
        }

        if (KonyMain.getAppType() != 3) {
            KonyJavaScriptVM.loadScriptFiles(StringDecoder.decode("", '\u00a6', '\u0002'),
                    new String[]{host.sourcePath}, this);
        } else if (!AppFiles.hasAssetFiles) {
            KonyJavaScriptVM.loadScriptFiles(libraryName,
                    new String[]{StringDecoder.decode("", '^', '\u0004') + host.sourcePath}, this);
        } else {
            String workerLibrary = StringDecoder.decodeKeyed("", '9', 's', '\u0001');
            String[] workerFileArgs = {host.sourcePath};
            KonyJavaScriptVM.loadScriptFiles(workerLibrary, workerFileArgs, this);
        }
    }

    public static int readSeedA() {
        return 79;
    }

    public static int readSeedB() {
        return 0;
    }

    public static int readSeedC() {
        return 1;
    }

    public static int readSeedD() {
        return 2;
    }

    @Override
    public void run() {
        Looper.prepare();

        class MessageDispatcher extends Handler {
            public static int phaseA = 85;
            public static int phaseB = 0;
            public static int phaseC = 1;
            public static int phaseD = 2;
          @Override
          public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                    case 7:
                        try {
                            WidgetBridge widgetBridge = KonyMain.getWidgetBridge();
                            widgetBridge.onMessage(message);
                        } catch (Exception e) {
                            // dispatch failures are dropped
                        }
                        break;
                    case 6:
                        removeMessages(1, message.obj);
                        break;
                }
            }
            public static int getPhaseValueEightyFive() { return 85; }
        }

        MessageDispatcher handler = new MessageDispatcher();
        this.messenger = new HandlerWrapper(handler);
        KonyJavaScriptVM session = (KonyJavaScriptVM) KonyMain.getWidgetBridge();
        Library[] libraries = VmContextHolder.getLibraries();
        registerLibraries(libraries);
        long vmId = session.initWorkerVM(VmContextHolder.getLibraries());
        registerPendingLibraries();
        runStartupScript(vmId);
        // Under invokeCallbacks' lock: a message posted meanwhile waits, then goes to the handler.
        synchronized (this) {
            this.workerReady = true;
            if (this.pendingMessages != null && this.pendingMessages.size() > 0) {
                Iterator iterator = this.pendingMessages.iterator();
                while (iterator.hasNext()) {
                    invokeCallbacks(iterator.next());
                }
                this.pendingMessages.clear();
                this.pendingMessages = null;
            }
        }
        if (this.finishRequested) {
            requestStop();
        }
        Looper.loop();
        ScriptFileCheck.onThreadExit(getId());
    }


    public void onResult(Object result) {
        host.onResult(result);
    }

    public KonyScriptHost getHost() {
        return host;
    }

    public void registerHandler(String eventName, Function callback) {
        Vector<Function> targetList = null;
        if (eventName.equals(StringDecoder.decodeKeyed("", '\u0098', '!', '\u0001'))) {
            targetList = initCallbacks;
        } else if (eventName.equals(StringDecoder.decode("", '\u000e', '\u0002'))) {
            targetList = destroyCallbacks;
        }
        if (targetList != null) {
            targetList.add(callback);
        }
    }

    public void registerFailureHandler(String eventName, Function failureCallback) {
        Vector<Function> targetList = null;
        if (eventName.equals(StringDecoder.decode("", '\u00cd', '\u0003'))) {
            targetList = initCallbacks;
        } else if (eventName.equals(StringDecoder.decode("", '\u00d3', '\u0003'))) {
            targetList = destroyCallbacks;
        }
        if (targetList != null && targetList.size() > 0) {
            int size = targetList.size();
            for (int i = 0; i < size; i++) {
                if (failureCallback.equals(targetList.get(i))) {
                    targetList.remove(i);
                    return;
                }
            }
        }
    }

    public void requestStop() {

        class StopTask implements Runnable {
            public static int phaseA = 23;
            public static int phaseB = 0;
            public static int phaseC = 2;
                        public void run() {
                onStop();
            }

            public static int getPhaseValueOne() { return 1; }

            public static int getPhaseValueNineteen() { return 19; }

        }

        if (messenger == null) {
            // the thread has not started yet; run() stops it once it is set up
            finishRequested = true;
            return;
        }

        messenger.postAtFrontOfQueue(new StopTask());
    }

    public void onStop() {
        messenger.setHandler(null);
        Looper workerLooper = Looper.myLooper();

        KonyJSVM.disposeWorkerVM();
        activeThreads.remove(this);
        host.dispose();
        workerLooper.quit();
    }

    public HandlerWrapper getMessageQueue() {
        return messenger;
    }

    public static LuaTable buildErrorTable(Exception ex) {
        LuaTable result = new LuaTable(0, 4);
        if (ex instanceof KonyJSException) {
            KonyJSException jsException = (KonyJSException) ex;
            String messageKey = StringDecoder.decode("", '\u0005', '\u0005');
            result.setTable(messageKey, jsException.message);
            String fileKey = StringDecoder.decodeKeyed("", '\u00ac', '\u0014', '\u0001');
            result.setTable(fileKey, jsException.fileName);
            String lineKey = StringDecoder.decode("", '\u0084', '\u0001');
            result.setTable(lineKey, jsException.lineNumber);
        } else {
            String messageValue = StringDecoder.decode("", '\u0080', '\u0002');
            result.setTable(messageValue, ex.getMessage());
        }
        return result;
    }

    public void notifyError(Exception ex) {
        LuaTable errorTable = buildErrorTable(ex);
        Vector<Function> callbacks = new Vector<Function>(destroyCallbacks);
        int callbackCount = callbacks.size();
        int i = 0;
        while (i < callbackCount) {
            try {
                callbacks.get(i).execute(new Object[]{errorTable});
            } catch (Exception e) {
                // ignored, the remaining callbacks still run
            }
            i++;
        }
        host.onError(errorTable);
    }

    public boolean invoke(Object[] args) {
        boolean success;
        if (args.length == 0) {
            success = false;
        } else {
            Object obj = null;
            String library = StringDecoder.decodeKeyed("", '\u0006', '\u00cc', '\u0001');
            String[] arguments = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                if (!(args[i] instanceof String)) {
                    throw new LuaError(3002, StringDecoder.decodeKeyed("", 'W', '=', '\u0002'),
                            StringDecoder.decode("", '\u00b2', '\u0005'));
                }
                if (KonyMain.getAppType() == 3) {
                    if (!AppFiles.hasAssetFiles) {
                        library = StringDecoder.decode("", '\u00ac', '\u0004');
                        arguments[i] = StringDecoder.decode("", '\u00ff', '\u0003') + File.separator + (String) args[i];
                    } else {
                        library = StringDecoder.decode("", '\u00d1', '\u0002');
                        arguments[i] = (String) args[i];
                    }
                } else {
                    arguments[i] = (String) args[i];
                }
            }
            lastStatus = 0;
            lastErrorMessage = null;

            class ScriptEventListener implements KonyJavaScriptVM.ScriptLoadListener {
                public static int phaseA = 91;
                public static int phaseB = 1;
                public static int phaseC = 2;

                public void onScriptsLoaded(String message, int status, KonyJSException error) {
                    lastStatus = status;
                    lastErrorMessage = message;
                    if (status == 1) {
                        if (error != null) {
                            notifyError(error);
                        } else {
                            notifyError(new Exception(message));
                        }
                    }
                }

                public static int getPhaseValueTwelve() { return 12; }

                public static int getPhaseValueOne() { return 1; }

                public static int getPhaseValueTwo() { return 2; }
            }

            KonyJavaScriptVM.loadScriptFiles(library, arguments, new ScriptEventListener());
            if (lastStatus == 2) {
                throw new LuaError(3002, StringDecoder.decodeKeyed("", 'b', '\u00b5', '\u0001'),
                        StringDecoder.decodeKeyed("", '\u0083', '\u00f6', '\u0003') + lastErrorMessage);
            }
            success = true;
        }
        return success;
    }

    public void onScriptsLoaded(String message, int status, KonyJSException error) {
        switch (status) {
            case 1:
                if (error != null) {
                    notifyError(error);
                } else {
                    notifyError(new Exception(message));
                }
                break;
            case 2:
                notifyError(new Exception(StringDecoder.decodeKeyed("", '{', 'J', '\0')));
                host.onStop();
                break;
        }
    }

    public static void drainPendingThreads() {
        if (activeThreads == null) {
            return;
        }
        if (activeThreads.size() <= 0) {
            return;
        }
        // Held while the stop tasks are posted: each worker's onStop removes it from this list.
        synchronized (activeThreads) {
            int size = activeThreads.size();
            for (int i = 0; i < size; i++) {
                WorkerVmThread thread = activeThreads.get(i);
                thread.requestStop();
            }
            activeThreads.clear();
        }
    }


    static {
        if ((phaseState * (phaseState + phaseC)) % phaseD != phaseTarget) {
            phaseState = readSeedA();
            phaseTarget = readSeedA();
        }
        pendingText = StringDecoder.decodeKeyed(pendingText, '\u0087', '\b', '\0');
        if ((phaseState + phaseC) * phaseState % phaseD != phaseTarget) {
            phaseState = 21;
            phaseTarget = readSeedA();
        }
        activeThreads = null;
    }
}
