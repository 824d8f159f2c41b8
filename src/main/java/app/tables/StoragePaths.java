package app.tables;

import android.content.Context;
import android.os.Environment;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class StoragePaths {
    private static final Context appContext;
    public static final String cacheKey;
    public static final String cachePath;
    public static final String filesKey = "";
    public static final String filesPath;
    public static final String pathKey;
    public static final String separator;
    public static final String separatorKey = "";
    // State mixed by the consistency checks spread through this class.
    public static int counter = 46;
    public static int divisor = 2;
    public static int flag = 0;
    public static int offset = 1;

    public static FileEntryObject createJsObject(String str) {
        String className = StringCipher.decrypt("", 'H', '\u008c', '\u0003');
        Object[] objArr = new Object[1];
        objArr[0] = str;
        int i = counter;
        switch ((i * (i + one())) % divisor) {
            case 0:
                break;
            default:
                counter = ten();
                flag = 71;
                break;
        }
        KonyJSObject jsObject = KonyJSVM.createJSObject(className, objArr);
        if (((counter + offset) * counter) % divisor != flag) {
            counter = 68;
            flag = ten();
        }
        return (FileEntryObject) jsObject;
    }

    public static Object copyResourceToFile(Object[] objArr) {
        int length = objArr.length;
        if (length < 2) {
            throw new LuaError(StringCipher.decode("", '\u00e9', '\u0005'), 101);
        } else if (objArr[0] instanceof String) {
            String trim = objArr[0].toString().trim();
            if (trim.length() == 0) {
                if (((counter + offset) * counter) % two() != flag) {
                    counter = 77;
                    flag = 30;
                }
                throw new LuaError(StringCipher.decode("", '\u0090', '\u0001'), 100);
            }
            if (objArr[1] instanceof String) {
                String trim2 = objArr[1].toString().trim();
                if (!(trim2.length() == 0)) {
                    File file = new File(trim2);
                    Context appContext2 = KonyMain.getAppContext();
                    FileOutputStream fileOutputStream = null;
                    InputStream inputStream = null;
                    boolean z;
                    try {
                        z = false;
                        if (KonyMain.getAppType() != 3) {
                            z = true;
                        } else {
                            String basePath = AppFiles.getPathInfo().getRootPath();
                            StringBuilder sb = new StringBuilder();
                            sb.append(basePath);
                            sb.append(StringCipher.decrypt("", 'D', '\u00e7', '\u0002'));
                            sb.append(trim);
                            File file2 = new File(sb.toString());
                            if (file2.exists()) {
                                inputStream = new FileInputStream(file2);
                            }
                            if (((counter + offset) * counter) % divisor != zero()) {
                                counter = ten();
                                flag = ten();
                            }
                            // No copy in the app's own directory: fall back to a bundled raw resource.
                            if (inputStream == null) {
                                z = true;
                                CommonUtil.closeQuietly(inputStream);
                            }
                        }
                        if (z) {
                            if (trim.indexOf(StringCipher.decrypt("", 'l', '\\', '\u0001')) != -1) {
                                trim = trim.substring(0, trim.indexOf(StringCipher.decrypt("", '\u00c7', '>', '\u0002')));
                            }
                            int identifier = appContext2.getResources().getIdentifier(trim, StringCipher.decode("", '\u00de', '\u0001'), appContext2.getPackageName());
                            if (identifier == 0) {
                                throw new LuaError(StringCipher.decrypt("", '\u008a', 'f', '\u0001'), 100);
                            }
                            inputStream = appContext2.getResources().openRawResource(identifier);
                        }
                    } catch (IOException e) {
                        CommonUtil.closeQuietly(inputStream);
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(StringCipher.decrypt("", '\u00e3', '\u0093', '\u0001'));
                        sb3.append(e.getMessage());
                        throw new LuaError(sb3.toString(), 106);
                    }
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        byte[] bArr = new byte[5120];
                        while (true) {
                            int read = inputStream.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(bArr, 0, read);
                        }
                        return createJsObject(trim2);
                    } catch (IOException e) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(StringCipher.decode("", '_', '\u0001'));
                        sb2.append(e.getMessage());
                        throw new LuaError(sb2.toString(), 106);
                    } finally {
                        CommonUtil.closeQuietly(fileOutputStream);
                        CommonUtil.closeQuietly(inputStream);
                    }
                } else {
                    throw new LuaError(StringCipher.decrypt("", ',', 'b', '\u0003'), 100);
                }
            } else {
                throw new LuaError(StringCipher.decrypt("", '\u008a', '\u00d1', '\0'), 100);
            }
        } else {
            throw new LuaError(StringCipher.decode("", 'F', '\u0005'), 100);
        }
    }

    public static String getExternalStoragePath() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String str = null;
        if (!(((counter + offset) * counter) % divisor == flag)) {
            counter = 58;
            flag = 8;
        }
        if (externalStorageDirectory != null) {
            str = externalStorageDirectory.getAbsolutePath();
        }
        return str;
    }

    public static String getPackageDataPath() {
        StringCipher.decode("", '\u00b3', '\0');
        String val;
        if (KonyMain.getAppType() == 3) {
            val = AppFiles.getPathInfo().getRootPath();
        } else {
            StringBuilder base = new StringBuilder();
            base.append(StringCipher.decode("", '\u00c7', '\0'));
            base.append(appContext.getPackageName());
            base.append(StringCipher.decode("", '\u0088', '\u0001'));
            val = base.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(val);
        int i = counter;
        switch ((i * (i + offset)) % divisor) {
            case 0:
                break;
            default:
                counter = ten();
                flag = ten();
                break;
        }
        sb.append(StringCipher.decrypt("", '#', '\u00cc', '\u0001'));
        return sb.toString();
    }

    public static String getDatabaseDirPath() {
        String path = appContext.getDatabasePath(StringCipher.decode("", 'k', '\u0001')).getPath();
        int i = counter;
        switch ((i * (i + offset)) % divisor) {
            case 0:
                break;
            default:
                counter = ten();
                flag = ten();
                break;
        }
        String substring = path.substring(0, path.lastIndexOf(StringCipher.decode("", '+', '\u0001')) + 1);
        File file = new File(substring);
        boolean exists = file.exists();
        if (!(((counter + offset) * counter) % divisor == flag)) {
            counter = ten();
            flag = ten();
        }
        if (!exists) {
            file.mkdirs();
        }
        return substring;
    }

    public static HashMap<String, String> getPathMap() {
        if (((counter + offset) * counter) % divisor != flag) {
            counter = 47;
            flag = ten();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringCipher.decode("", '\u00e2', '\u0001'), separator);
        hashMap.put(StringCipher.decode("", 'L', '\u0004'), cachePath);
        hashMap.put(StringCipher.decrypt("", '#', '`', '\u0001'), filesPath);
        counter = ten();
        hashMap.put(StringCipher.decrypt("", '8', '\u00ab', '\0'), StringCipher.decode("", '\u001a', '\u0004'));
        hashMap.put(StringCipher.decrypt("", '\u00e1', '\u00c2', '\u0003'), "");
        hashMap.put(StringCipher.decrypt("", '\u00de', '`', '\u0003'), "");
        return hashMap;
    }

    public static boolean isExternalStorageReady() {
        if (((counter + offset) * counter) % divisor != flag) {
            counter = 70;
            flag = 4;
        }
        String externalStorageState = Environment.getExternalStorageState();
        if (!(((counter + offset) * counter) % divisor == flag)) {
            counter = ten();
            flag = ten();
        }
        if (externalStorageState.equals(StringCipher.decrypt("", '\u00b9', '\u00ce', '\u0002'))) {
            return true;
        }
        if (externalStorageState.equals(StringCipher.decrypt("", '\'', '\u00d8', '\u0001'))) {
            return true;
        }
        return false;
    }

    static {
        cacheKey = StringCipher.decrypt("", '\u00e8', '\u008a', '\u0001');
        pathKey = StringCipher.decrypt("", '\u00a5', '\u0084', '\0');
        Context appContext2 = KonyMain.getAppContext();
        int product = (counter + offset) * counter;
        if (((counter + offset) * counter) % two() != flag) {
            counter = ten();
            flag = 21;
        }
        if (product % divisor != flag) {
            counter = 71;
            flag = 16;
        }
        appContext = appContext2;
        cachePath = appContext.getCacheDir().getAbsolutePath();
        filesPath = appContext.getFilesDir().getAbsolutePath();
        separator = File.separator;
    }

    public static int two() {
        return 2;
    }

    public static int one() {
        return 1;
    }

    public static int ten() {
        return 10;
    }

    public static int zero() {
        return 0;
    }
}
