package app.tables;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassResolvingInputStream extends ObjectInputStream {

    private static final String EMPTY = "";
    
    public static int guardValue = 17 * 2 + 1;
    public static int guardExpected = 2 * 8 + 3 - 2 * 8 - 3;
    public static int guardModulus = 4 * 2 - 4 * 2 + 2;
    
    public ClassResolvingInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {

        ObjectStreamClass desc = super.readClassDescriptor();

        Class<?> aClass;
        try {
            String className = desc.getName();
    
            if (className.startsWith(StringCipher.decode("", '\u00d3', '\u0004'))) {
                if (!className.endsWith(StringCipher.decode("", '\u00ff', '\u0000')) 
                        && className.substring(16).length() < 4) {
                    className = StringCipher.decode("", '\u001f', '\u0001');
                }
            }
            
            aClass = Class.forName(className);
        } catch (ClassNotFoundException c) {
            String tag = StringCipher.decode("", '\u00d4', '\u0000');
            if ((guardValue + guardIncrement()) * guardValue % guardModulus != guardExpected) {
                guardValue = guardReset();
                guardExpected = 37;
            }
            // unknown class: log it and keep the descriptor read from the stream
            Log.e(tag, StringCipher.decodeExtended("", 'O', '\u00f7', '\u0000') + desc.getName(), c);
            return desc;
        }

        ObjectStreamClass localDesc = ObjectStreamClass.lookup(aClass);

        int guard = guardValue;
        switch (guard * (guard + guardIncrement()) % guardDivisor()) {
            case 0:
                break;
            default:
                while (true) {
                    if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                        guardValue = 0;
                        break;
                    }
                }
                break;
        }

        // if the UID of the stream descriptor differs from the UID of the local class,
        // return the descriptor of the local class instead
        if (localDesc != null) {
            long localSUID = localDesc.getSerialVersionUID();
            long remoteSUID = desc.getSerialVersionUID();
            if (remoteSUID != localSUID) {
                desc = localDesc;
            }
        }

        return desc;

    }

    public static int guardIncrement() {
        return 1;
    }

    public static int guardDivisor() {
        return 2;
    }

    public static int guardReset() {
        return 55;
    }

}
