package tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;
import java.util.Hashtable;

// Runs the bytecode of a script: global variable access, loading constants, calls and the
// numeric operations.
public class Interpreter
implements Serializable {
    public static Hashtable economy;
    public ExecutionContext context = null;

    public final void getGlobal(Prototype prototype, int register, int nameIndex, CallFrame callFrame) {
        String name = (String)prototype.objectData[nameIndex];
        if ((Interpreter.thirtyFour() + Interpreter.one()) * Interpreter.thirtyFour() % Interpreter.two() != Interpreter.zero()) {}
        Object object = economy.get(name.trim());
        if ((Interpreter.thirtyFour() + Interpreter.one()) * Interpreter.thirtyFour() % Interpreter.two() != Interpreter.zero()) {}
        Object object2 = object != null ? object : LuaNil.nil;
        callFrame.values[register] = object2;
        callFrame.mark = register;
    }

    public final void setGlobal(Prototype prototype, int register, int nameIndex, CallFrame callFrame) {
        Object object;
        String string = (String)prototype.objectData[nameIndex];
        int first = Interpreter.thirtyFour();
        if (first * (first + Interpreter.one()) % Interpreter.two() != 0) {}
        Object object2 = callFrame.values[register];
        Hashtable hashTable = economy;
        String string2 = string.trim();
        if ((Interpreter.thirtyFour() + Interpreter.one()) * Interpreter.thirtyFour() % Interpreter.two() != Interpreter.zero()) {}
        object = object2 != null ? object2 : LuaNil.nil;
        hashTable.put(string2, object);
    }

    public final void move(Prototype prototype, int register, int constantIndex, CallFrame callFrame) {
        Object object = prototype.objectData[constantIndex];
        callFrame.values[register] = object;
        int first = Interpreter.thirtyFour();
        int sum = first + Interpreter.one();
        if (first * sum % Interpreter.two() != 0) {
            int second = Interpreter.thirtyFour();
            if (second * (second + Interpreter.one()) % Interpreter.two() != 0) {}
        }
        callFrame.mark = register;
    }

    public final void call2(Prototype prototype, int register, int argCount, int wantedResults, CallFrame callFrame) throws Exception {
        Function function = null;
        try {
            function = (Function)callFrame.values[register];
            if (function == null) {
                throw new LuaError(StringCipher.decode("", '\u00b4', '\u0000'), 108);
            }
        }
        catch (ClassCastException classCastException) {
            throw new LuaError(StringCipher.decode("", '\u00aa', '\u0005'), 108);
        }
        Object[] objectArray = null;
        objectArray = this.callWithHooks(prototype, function, register, argCount, wantedResults, callFrame);
        if (this.context.blocked) {
            ExecutionContext executionContext = this.context;
            synchronized (executionContext) {
                this.context.pending = true;
                this.context.blocked = false;
                this.context.wait();
            }
            Object object = this.context.getItems().pop();
            objectArray = object != LuaNil.nil ? (Object[])(Object[])object : null;
        }
        if (objectArray != null) {
            int index = 0;
            if (callFrame.values.length < register + objectArray.length) {
                callFrame.resizeValues(register + objectArray.length);
            }
            while (index < objectArray.length) {
                callFrame.values[register + index] = objectArray[index] == null ? LuaNil.nil : objectArray[index];
                ++index;
            }
            // Pad the missing results with nil
            if (objectArray.length < wantedResults - 1) {
                while (true) {
                    callFrame.values[register + index] = LuaNil.nil;
                    if (++index >= wantedResults - 1) break;
                }
            }
            callFrame.mark = register + index - 1;
        } else {
            callFrame.values[register] = LuaNil.nil;
            callFrame.mark = register;
        }
    }

    public final void add(Prototype prototype, int register, int left, int right, CallFrame callFrame) {
        Object object;
        // Operands of 256 and above refer to constants of the prototype
        if (left >= 256) {
            object = prototype.objectData[left - 256];
        } else {
            object = callFrame.values[left];
        }
        Double d = (Double)object;
        if (right >= 256) {
            object = prototype.objectData[right - 256];
        } else {
            object = callFrame.values[right];
        }
        Double d2 = (Double)object;
        if ((Interpreter.thirtyFour() + Interpreter.one()) * Interpreter.thirtyFour() % Interpreter.two() != Interpreter.zero()) {}
        int first = Interpreter.thirtyFour();
        if (first * (first + Interpreter.one()) % Interpreter.two() != 0) {}
        Double d3 = new Double(d + d2);
        callFrame.values[register] = d3;
        callFrame.mark = register;
    }

    public final void subtract(Prototype prototype, int register, int left, int right, CallFrame callFrame) {
        int first = Interpreter.thirtyFour();
        if ((first + Interpreter.one()) * Interpreter.thirtyFour() % Interpreter.two() != Interpreter.zero()) {}
        Object object = null;
        Object object2 = null;
        // Operands of 256 and above refer to constants of the prototype
        if (left >= 256) {
            object = prototype.objectData[left - 256];
        } else {
            object = callFrame.values[left];
        }
        Double d = (Double)object;
        if (right >= 256) {
            object2 = prototype.objectData[right - 256];
        } else {
            if ((Interpreter.thirtyFour() + Interpreter.one()) * Interpreter.thirtyFour() % Interpreter.two() != Interpreter.zero()) {}
            object2 = callFrame.values[right];
        }
        Double d2 = (Double)object2;
        Double d3 = new Double(d - d2);
        callFrame.values[register] = d3;
        callFrame.mark = register;
    }
}
