package app.tables;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public class FileStoreLib extends JSLibrary {
    // Decoded once when the class loads; not read anywhere else in this class.
    private static String firstText = "";
    private static String secondText = "";
    private static String thirdText = "";
    private static String fourthText = "";
    private static String fifthText = "";
    private static String sixthText = "";
    private static String seventhText = "";
    private static String eighthText = "";
    private static String ninthText = "";
    private static String tenthText = "";
    private static String eleventhText = "";
    private static String twelfthText = "";
    private static final String[] methodNames;

    static {
        firstText = StringCipher.decrypt(firstText, '\u001d', '\u0005');
        secondText = StringCipher.decrypt(secondText, '\u00a2', '\u0001');
        thirdText = StringCipher.decrypt(thirdText, '\u000f', '\0');
        fourthText = StringCipher.decryptWithSeed(fourthText, 'V', '\u00a3', '\u0002');
        fifthText = StringCipher.decrypt(fifthText, '\u0097', '\u0003');
        sixthText = StringCipher.decryptWithSeed(sixthText, '\b', '\u00ce', '\u0003');
        seventhText = StringCipher.decrypt(seventhText, '*', '\u0005');
        eighthText = StringCipher.decryptWithSeed(eighthText, 'W', 'C', '\u0002');
        ninthText = StringCipher.decrypt(ninthText, '\u00af', '\u0001');
        tenthText = StringCipher.decryptWithSeed(tenthText, '\u00a5', '\u00be', '\0');
        eleventhText = StringCipher.decrypt(eleventhText, 'h', '\u0004');
        twelfthText = StringCipher.decryptWithSeed(twelfthText, '?', '\u00f2', '\u0001');
        String[] names = new String[12];
        names[0] = StringCipher.decryptWithSeed("", 'I', 'Y', '\u0002');
        names[1] = StringCipher.decryptWithSeed("", '\u00b0', 'y', '\0');
        names[2] = StringCipher.decryptWithSeed("", 'X', 'k', '\u0002');
        names[3] = StringCipher.decrypt("", 'n', '\u0002');
        names[4] = StringCipher.decryptWithSeed("", '\u00ff', '\u00eb', '\u0003');
        names[5] = StringCipher.decrypt("", '\u00eb', '\u0004');
        names[6] = StringCipher.decryptWithSeed("", '\u001f', '/', '\u0003');
        names[7] = StringCipher.decryptWithSeed("", '"', '\u00ef', '\u0002');
        names[8] = StringCipher.decryptWithSeed("", '*', 'Y', '\u0003');
        names[9] = StringCipher.decryptWithSeed("", '\\', 'J', '\u0002');
        names[10] = StringCipher.decryptWithSeed("", '\u0081', '\t', '\u0001');
        names[11] = StringCipher.decrypt("", '\u0088', '\u0005');
        methodNames = names;
    }

    @Override
    public String[] getMethods() {
        String[] agb37 = methodNames;
        return agb37;
    }

    @Override
    public String getNameSpace() {
        return StringCipher.decrypt("", '\\', '\u0004');
    }

    @Override
    public Object[] execute(int methodIndex, Object[] param) {
        DebugGuard.checkDebugger();
        Object result = null;
        int paramCount = param.length;
        Object base = paramCount >= 1 ? param[0] : null;
        FileEntryObject handle = (FileEntryObject) base;
        if (handle == null) {
            throw new LuaError(StringCipher.decrypt("", 'W', '\u0005'), 100);
        }
        switch (methodIndex) {
            case 0:
                result = handle.copyTo((String) (paramCount >= 2 ? param[1] : null), (String) (paramCount >= 3 ? param[2] : null));
                break;
            case 1:
                result = handle.moveTo((String) (paramCount >= 2 ? param[1] : null), (String) (paramCount >= 3 ? param[2] : null));
                break;
            case 2:
                handle.remove((Boolean) (paramCount >= 2 ? param[1] : false));
                break;
            case 3:
                result = handle.rename((String) (paramCount >= 2 ? param[1] : null));
                break;
            case 4:
                result = handle.create();
                break;
            case 5:
                result = handle.makeDirectory();
                break;
            case 6:
                result = handle.exists();
                break;
            case 7:
                result = handle.list();
                break;
            case 8:
                result = handle.isFile();
                break;
            case 9:
                result = handle.isDirectory();
                break;
            case 10:
                result = handle.asFileRef();
                break;
            case 11:
                result = handle.writeContent((paramCount >= 2 ? param[1] : null), (Boolean) (paramCount >= 3 ? param[2] : false));
                break;
            default:
                break;
        }
        if (result != null) {
            return new Object[]{result};
        }
        return null;
    }

    @Override
    public Object createInstance(Object[] param, long id) {
        if (param.length > 0) {
            Object arg = param[0];
            if (arg instanceof String) {
                String path = (String) arg;
                return new FileEntryObject(path, id);
            }
            if (arg instanceof File) {
                return new FileEntryObject((File) arg, id);
            }
        }
        return null;
    }

    public static int getSeedA() {
        return 30;
    }

    public static int getSeedB() {
        return 1;
    }

    public static int getSeedC() {
        return 2;
    }

    public static int getSeedZero() {
        return 0;
    }
}
