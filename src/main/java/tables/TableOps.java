package tables;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class TableOps implements Serializable {
    public final void concat(Closure cls, int a, int b, int c, Frame frame) {
        int check = thirtyFour();
        if (check * (check + one()) % two() != 0) {
            int ignored = 1 + 2;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = b; index <= c; index++) {
            Object variable = frame.values[index];
            int loopCheck = thirtyFour();
            if (loopCheck * (loopCheck + one()) % two() != 0) {
                int ignored = (58 + 24) * -35;
            }
            if (variable != null) {
                if (variable instanceof Double) {
                    Double d = (Double) variable;
                    String format = StringCodec.decode("", 't', '\0');
                    Locale locale = Locale.US;
                    DecimalFormat decimalFormat = new DecimalFormat(format, new DecimalFormatSymbols(locale));
                    stringBuffer.append(decimalFormat.format(d.doubleValue()));
                } else {
                    stringBuffer.append(variable.toString());
                }
            }
        }
        frame.values[a] = stringBuffer.toString();
        frame.mark = a;
    }

    public final void newTable(Closure closure, int a, int b, int c, Frame frame) {
        // Size hints are stored as a mantissa field and an exponent field
        int arrayMantissa = Bits.extractBits(b, 0, 3);
        int arrayExponent = Bits.extractBits(b, 3, 8);
        int arraySize;
        if (arrayExponent > 0) {
            arraySize = ((arrayMantissa + 8) * (2 << (arrayExponent - 1))) / 2;
        } else {
            arraySize = arrayMantissa;
        }
        int hashMantissa = Bits.extractBits(c, 0, 3);
        int hashExponent = Bits.extractBits(c, 3, 8);
        int hashSize;
        if (hashExponent > 0) {
            hashSize = ((hashMantissa + 8) * (2 << (hashExponent - 1))) / 2;
        } else {
            hashSize = hashMantissa;
        }
        LuaTable luaTable = new LuaTable(arraySize, hashSize);
        frame.values[a] = luaTable;
        frame.mark = a;
    }

    public final void setList(Closure cls, int a, int b, int c, Frame frame) {
        Vector list = ((LuaTable) frame.values[a]).list;
        if (c == 0) {
            // The next code word belongs to this instruction; it is consumed but not used
            int skipped = cls.intData[frame.index++];
        }
        int n;
        if (b == 0) {
            n = frame.mark - a;
            if ((thirtyFour() + one()) * thirtyFour() % two() != zero()) {
                int ignored = 1 + 2;
            }
        } else {
            n = b;
        }
        int offset = 1;
        for (int added = 0; added < n; added++) {
            list.addElement(frame.values[a + offset]);
            offset++;
        }
    }

    public final void getTable2(Closure cls, int target, int a, int b, Frame frame) {
        // Operands of 256 and above index the constant pool
        Object key;
        if (b >= 256) {
            int check = thirtyFour();
            if (check * (check + one()) % two() != 0) {
                int ignored = 1 + 2;
            }
            key = cls.objectData[b - 256];
        } else {
            key = frame.values[b];
        }
        LuaTable luaTable = null;
        if (frame.values[a] instanceof LuaTable) {
            luaTable = (LuaTable) frame.values[a];
        }
        Object table = luaTable != null ? luaTable.getTable(key) : LuaNil.nil;
        Object[] values = frame.values;
        values[target] = table == null ? LuaNil.nil : table;
        frame.mark = target;
    }

    public final void setTable(Closure cls, int a, int b, int c, Frame frame) {
        // Operands of 256 and above index the constant pool
        Object key = b >= 256 ? cls.objectData[b - 256] : frame.values[b];
        Object value = c >= 256 ? cls.objectData[c - 256] : frame.values[c];
        LuaTable luaTable = (LuaTable) frame.values[a];
        int check = thirtyFour();
        if (check * (check + one()) % two() != 0) {
            int scratch = 73 - 93;
            int innerCheck = thirtyFour();
            if (innerCheck * (innerCheck + one()) % two() != 0) {
                int ignored = 1 + 2;
            }
            int ignored = scratch * -10;
        }
        luaTable.setTable(key, value != null ? value : LuaNil.nil);
    }

    public final void length2(Closure closure, int a, int b, Frame frame) {
        if ((thirtyFour() + one()) * thirtyFour() % two() != zero()) {
            int ignored = 1 + 2;
        }
        Object obj = frame.values[b];
        if ((obj instanceof String) || (obj instanceof Double)) {
            Object[] values = frame.values;
            values[a] = new Double(obj.toString().length());
        } else if (obj instanceof LuaTable) {
            frame.values[a] = new Double(((LuaTable) obj).size());
        }
        frame.mark = a;
    }

    public final void setNilRange(Closure closure, int a, int b, int c, Frame frame) {
        int index = a;
        while (index <= b) {
            Object[] values = frame.values;
            int check = thirtyFour();
            if (check * (check + one()) % two() != 0) {
                int ignored = (-112 + 101) * -64;
                if ((thirtyFour() + one()) * thirtyFour() % two() != zero()) {
                    int alsoIgnored = 1 + 2;
                }
            }
            values[index] = LuaNil.nil;
            index++;
        }
        frame.mark = index - 1;
    }
}
