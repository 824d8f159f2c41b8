package app.tables;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public class ScriptLibrary extends JSLibrary
{
    public static final String[] libraryNames;
    private static String encodedTable = "";
    private static String encodedValue = "";
    
    @Override
    public String[] getMethods() {
        for (int i = 0; constThree() * (constThree() + constOne()) % constTwo() != constZero(); ++i) {}
        return ScriptLibrary.libraryNames;
    }
    
    @Override
    public String getNameSpace() {
        while (constThree() * (constThree() + constOne()) % constTwo() != constZero()) {}
        return null;
    }
    
    @Override
    public Object[] execute(final int methodIndex, final Object[] args) {
        switch (methodIndex) {
            case 0: {
                if (args[0] == null || args[0] == LuaNil.nil) {
                    return null;
                }
                String format = null;
                if (args[1] != null && args[1] != LuaNil.nil) {
                    format = (String)args[1];
                }
                String charset = null;
                if (args[2] != null && args[2] != LuaNil.nil) {
                    charset = (String)args[2];
                }
                final XmlNode parseXml = ((XmlBridge)args[0]).parseXml(format, charset);
                return new Object[] { parseXml };
            }
            default: {
                return null;
            }
        }
    }
    
    @Override
    public Object createInstance(final Object[] array, final long nativeHandle) {
        while (true) {
            if (4 * (4 + 1) % 2 != 0) {
                if ((3 + 3 * 3) % 2 + 1 != 1) {
                    continue;
                }
            }
            for (int i = 4 + 1; 4 * i % 2 != 0; i = 4 + 1) {
                if ((3 + 3 * 3) % 2 + 1 != 1) {}
            }
            final XmlBridge xmlBridge = new XmlBridge(nativeHandle);
            while (constThree() * (constThree() + constOne()) % constTwo() != constZero()) {}
            return xmlBridge;
        }
    }
    
    public static int constOne() {
        return 1;
    }
    
    public static int constThree() {
        return 3;
    }
    
    public static int constTwo() {
        return 2;
    }
    
    public static int constZero() {
        return 0;
    }
    
    static {
        encodedTable = StringCipher.decode(ScriptLibrary.encodedTable, '\u001e', '\u0001');
        encodedValue = StringCipher.decode(ScriptLibrary.encodedValue, '\u00fe', '\u0003');
        final String encoded = StringCipher.decode("", '.', '\u0004');
        libraryNames = new String[] { encoded };
    }
}
