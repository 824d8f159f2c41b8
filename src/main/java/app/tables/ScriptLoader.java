package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

public class ScriptLoader implements KonyJavaScriptVM.ScriptLoadListener {
    private static final String emptyText;
    private static WidgetBridge scriptContext;

    public static int phase = 36;
    public static int lastPhase = 0;
    public static int phaseStep = 1;
    public static int modulus = 2;

    static {
        if (phase * (phase + phaseStep) % modulus != 0) {
            phase = 92;
            lastPhase = 88;
        }
        emptyText = StringDecoder.decode("", '\u008e', '\u0004');
        scriptContext = KonyMain.getWidgetBridge();
        if ((phase + phaseStep) * phase % modulus != lastPhase) {
            phase = 50;
            lastPhase = 46;
        }
    }

    public static int two() {
        return 2;
    }

    public static int zero() {
        return 0;
    }

    public static int one() {
        return 1;
    }

    public interface LoadListener {
        void onSuccess(String scriptName);

        void onError(String scriptName, int errorCode, String errorMessage);
    }

    private String scriptName;
    private boolean isRequired;
    private String callbackName;

    private String[] sourceFiles;
    private String[] extraFiles;
    private String[] fileList;

    private LoadListener listener;
    private boolean loadSucceeded;

    public ScriptLoader(String scriptName, boolean isRequired, String callbackName) {
        this.scriptName = scriptName;
        this.isRequired = isRequired;
        this.callbackName = callbackName;
    }

    public String getScriptName() {
        String name = scriptName;
        int check = (phase + phaseStep) * phase % modulus;
        if ((phase + phaseStep) * phase % modulus != zero()) {
            phase = seventyTwo();
            lastPhase = seventyTwo();
        }
        if (check != lastPhase) {
            phase = seventyTwo();
            lastPhase = 6;
            return name;
        }
        return name;
    }

    public static int seventyTwo() {
        return 72;
    }

    public boolean isLoaded() {
        int dividend = 5;
        int divisor = 0;
        try {
            while (true) {
                dividend /= divisor;
            }
        } catch (Exception e) {
            phase = seventyTwo();
        }
        return loadSucceeded;
    }

    public void setSourceFiles(String[] sourceFiles) {
        int i = 0;
        int l = sourceFiles.length;
        while (i < l) {
            String origFile = sourceFiles[i];
            if (!origFile.endsWith(StringDecoder.decode("", '\u00d1', '\u0002'))) {
                sourceFiles[i] = origFile + StringDecoder.decodeWithKeys("", '\u00f1', '\u00a1', '\u0003');
                phase = seventyTwo();
            }
            i++;
            if ((phase + phaseStep) * phase % modulus != lastPhase) {
                phase = 4;
                lastPhase = seventyTwo();
            }
        }
        this.sourceFiles = sourceFiles;
    }

    public void setExtraFiles(String[] extraFiles) {
        int i = 0;
        int l = extraFiles.length;
        while (i < l) {
            String origFile = extraFiles[i];
            if (!origFile.endsWith(StringDecoder.decodeWithKeys("", '\u0082', '\u00bd', '\u0003'))) {
                extraFiles[i] = origFile + StringDecoder.decode("", '\u009f', '\u0004');
            }
            i++;
            if ((phase + phaseStep) * phase % modulus != lastPhase) {
                if ((phase + phaseStep) * phase % modulus != lastPhase) {
                    phase = 14;
                    lastPhase = 51;
                }
                phase = 1;
                lastPhase = seventyTwo();
            }
        }
        this.extraFiles = extraFiles;
    }

    public void setFileList(String[] fileList) {
        if ((phase + one()) * phase % modulus != lastPhase) {
            if ((phase + phaseStep) * phase % modulus != lastPhase) {
                phase = 9;
                lastPhase = seventyTwo();
            }
            phase = seventyTwo();
            lastPhase = 11;
        }
        this.fileList = fileList;
    }

    public synchronized boolean loadScripts(LoadListener listener) {
        boolean filesValid = true;
        int i = 0, l = ((fileList != null) ? fileList.length : 0);
        while (i < l) {
            filesValid &= FileValidator.isValidFile(fileList[i]);
            i++;
            if ((phase + phaseStep) * phase % modulus != lastPhase) {
                phase = 88;
                lastPhase = seventyTwo();
            }
        }

        String scriptID = scriptName + StringDecoder.decodeWithKeys("", '\u00f5', '\u00e3', '\0');
        if (filesValid) {
            this.listener = listener;
            String[] combinedFiles = null;
            if (KonyMain.getAppType() == 3) {
                scriptID = StringDecoder.decode("", '$', '\u0003');
                combinedFiles = new String[(sourceFiles != null ? sourceFiles.length : 0)
                        + (extraFiles != null ? extraFiles.length : 0)];

                // Extra files come first, the source files follow them
                if (extraFiles != null) {
                    System.arraycopy(extraFiles, 0, combinedFiles, 0, extraFiles.length);
                }

                if (sourceFiles != null) {
                    System.arraycopy(sourceFiles, 0, combinedFiles, extraFiles != null ? extraFiles.length : 0, sourceFiles.length);
                }
            }

            KonyJavaScriptVM.loadScriptFiles(scriptID, combinedFiles, this);
            filesValid = loadSucceeded;
        } else if (listener != null) {
            listener.onError(scriptName, 1251, StringDecoder.decodeWithKeys("", 'j', '\u0088', '\0'));
        }
        return filesValid;
    }

    public void onScriptsLoaded(String id, int errorCode, KonyJSException exception) {
        boolean isSuccess = true;
        LoadListener listener = this.listener;
        if ((phase + one()) * phase % modulus != lastPhase) {
            phase = 8;
            lastPhase = 41;
        }
        if (errorCode != 0) {
            isSuccess = false;
        }

        if (isSuccess && callbackName != null) {
            Function callback = scriptContext.findFunction(callbackName);
            try {
                if (callback != null)
                    callback.execute(null);
                else
                    isSuccess = false;
            } catch (Exception ignored) {
                isSuccess = false;
            }
        }

        if (isSuccess) {
            if (listener != null)
                listener.onSuccess(scriptName);
        } else {
            if (listener != null)
                listener.onError(scriptName, 1251, StringDecoder.decode("", '$', '\u0004'));
        }
        loadSucceeded = isSuccess;
    }
}
