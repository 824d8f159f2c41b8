package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.HashMap;

public class LibraryBridge implements Library
{
    private static Library delegate;
    private static HashMap<String, Integer> methodIndex;
    public static final String nameSpaceSource;
    public static final String keyPrefix;
    public static final String sessionKey;
    public static final String methodsKey;
    public static final String namespaceKey;
    public static final String tableKey;
    public static final String argKey;
    public static final String resultKey;
    public static final String[] methodNames;

    static {
        final int baseValue = getBaseValue();
        switch (baseValue * (baseValue + getOneValue()) % getTwoValue()) {
            case 0:
                break;
            default: {
                final int i = (-117 - 85) * -25;
                final int baseValue2 = getBaseValue();
                final int j = baseValue2 + getOneValue();
                if ((getBaseValue() + getOneValue()) * getBaseValue() % getTwoValue() != getZeroValue()) {
                    final int k = (60 - 49) * -127;
                }
                switch (baseValue2 * j % getTwoValue()) {
                    case 0:
                        break;
                    default: {
                        final int l = 1 + 2;
                        break;
                    }
                }
                break;
            }
        }
        nameSpaceSource = StringCipher.decode("", '\u000e', '\u0003');
        keyPrefix = StringCipher.decode("", '\u00ac', '\u0005');
        sessionKey = StringCipher.decode("", 'k', '\0');
        methodsKey = StringCipher.decodeWithOffset("", 'm', '\u00bf', '\0');
        namespaceKey = StringCipher.decodeWithOffset("", '\u009f', '\u00eb', '\0');
        tableKey = StringCipher.decode("", '\u00bf', '\u0002');
        argKey = StringCipher.decode("", 'S', '\u0002');
        resultKey = StringCipher.decode("", '>', '\u0001');
        methodNames = new String[] { StringCipher.decode("", '\u00a4', '\u0003'), StringCipher.decodeWithOffset("", '<', '[', '\u0002') };
    }
    
    public LibraryBridge() {
        if (LibraryBridge.delegate != null) {
            return;
        }
        LibraryBridge.delegate = new ArgChecker(KonyMain.getAppContext());
        LibraryBridge.methodIndex = CommonUtil.mapMethodIndexes(LibraryBridge.delegate);
    }
    
    public String getNameSpace() {
        final int baseValue = getBaseValue();
        switch (baseValue * (baseValue + getOneValue()) % getTwoValue()) {
            case 0:
                break;
            default: {
                final int j = (28 - 40) * 1;
                break;
            }
        }
        final int i = (getBaseValue() + getOneValue()) * getBaseValue() % getTwoValue();
        if (i != getZeroValue()) {
            final int k = (70 - 97) * 84;
        }
        return StringCipher.decode("", '\u00af', '\0');
    }
    
    public static int getBaseValue() {
        return 74;
    }
    
    public static int getZeroValue() {
        return 0;
    }
    
    public static int getOneValue() {
        return 1;
    }
    
    public static int getTwoValue() {
        return 2;
    }
    
    public String[] getMethods() {
        final String[] methodNames = LibraryBridge.methodNames;
        final int i = (getBaseValue() + getOneValue()) * getBaseValue() % getTwoValue();
        if (i != getZeroValue()) {
            final int k = (-92 + 109) * 116;
        }
        return methodNames;
    }
    
    // Forwards the call to the delegate; only some indexes hand back the delegate's result.
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        DebugGuard.checkDebugger();
        Object o = null;
        switch (n) {
            case 0: {
                o = LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decodeWithOffset("", '\u00bf', '3', '\u0002')), array);
                return (Object[])o;
            }
            case 1: {
                final int intValue = LibraryBridge.methodIndex.get(StringCipher.decodeWithOffset("", '\u00ea', '\u00f0', '\u0001'));
                o = LibraryBridge.delegate.execute(intValue, array);
                return (Object[])o;
            }
            case 2: {
                final int intValue2 = LibraryBridge.methodIndex.get(StringCipher.decode("", '\u00e9', '\u0004'));
                delegate.execute(intValue2, array);
                return (Object[])o;
            }
            case 3: {
                final int intValue3 = LibraryBridge.methodIndex.get(StringCipher.decode("", '\u00af', '\u0003'));
                LibraryBridge.delegate.execute(intValue3, array);
                return (Object[])o;
            }
            case 7: {
                LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decode("", '\u00d3', '\u0001')), array);
                return (Object[])o;
            }
            case 8: {
                LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decodeWithOffset("", '\u00a5', 'E', '\u0003')), array);
                return (Object[])o;
            }
            case 9: {
                final int intValue4 = LibraryBridge.methodIndex.get(StringCipher.decode("", '2', '\u0004'));
                LibraryBridge.delegate.execute(intValue4, array);
                return (Object[])o;
            }
            case 10: {
                o = LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decode("", '\b', '\u0001')), array);
                return (Object[])o;
            }
            case 11: {
                o = LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decodeWithOffset("", '\u0097', 'B', '\u0003')), array);
                return (Object[])o;
            }
            case 12: {
                o = LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decode("", '\u00da', '\u0004')), array);
                return (Object[])o;
            }
            case 13: {
                o = LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decodeWithOffset("", 'q', '\u00e4', '\u0001')), array);
                return (Object[])o;
            }
            case 14: {
                final int intValue5 = LibraryBridge.methodIndex.get(StringCipher.decode("", '\u009f', '\u0005'));
                LibraryBridge.delegate.execute(intValue5, array);
                return (Object[])o;
            }
            case 15: {
                LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decode("", '\u00e1', '\u0003')), array);
                return (Object[])o;
            }
            case 16: {
                LibraryBridge.delegate.execute(LibraryBridge.methodIndex.get(StringCipher.decodeWithOffset("", '\u00a6', '3', '\u0002')), array);
                return (Object[])o;
            }
        }
        return (Object[])o;
    }
}
