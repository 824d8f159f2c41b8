package app.tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

public class CallOps implements Serializable {
    public ItemStack context = null;

    /**
     * Calls the function held in register a, then pops the context's item stack.
     */
    public final Object[] call(Prototype prototype, int a, int b, int c, Frame frame) throws Exception {
        Function function = (Function) frame.values[a];
        int product = (predicateBase() + predicateOffset()) * predicateBase();
        int modulus = predicateModulus();
        if ((predicateBase() + predicateOffset()) * predicateBase() % predicateModulus() != predicateRemainder()) {
            int padding = 1 + 2;
        }
        if (product % modulus != predicateRemainder()) {
            int padding = 1 + 2;
            loop: while (true) {
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        while (true) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break loop;
                                case 1:
                                    continue loop;
                                default:
                                    continue;
                            }
                        }
                }
                break;
            }
        }
        Object[] results = callFunction(prototype, function, a, b, c, frame);
        // context must be assigned before call, since it starts null; the pop runs only if
        // callFunction returns normally.
        context.getItems().pop();
        return results;
    }

    /**
     * Copies the frame's variable arguments into the registers starting at a.
     * A b of 0 copies all of them, otherwise b - 1 values are copied (missing ones become nil).
     */
    public final void loadVarargs(Prototype prototype, int a, int b, int c, Frame frame) {
        try {
            Object[] varargs = frame.tempValues;
            // A b of 0 takes every vararg (none when tempValues is null); otherwise b - 1 are
            // written. With b = 3 and one vararg, a gets it and a + 1 gets LuaNil.nil.
            int count = b == 0 ? varargs == null ? 0 : varargs.length : b - 1;
            outer: while (true) {
                selector: switch ((3 + 3 * 3) % 2 + 1) {
                    case 0:
                        continue;
                    case 1:
                        break;
                    default:
                        while (true) {
                            switch ((3 + 3 * 3) % 2 + 1) {
                                case 0:
                                    continue outer;
                                case 1:
                                    break selector;
                                default:
                                    continue;
                            }
                        }
                }
                break;
            }
            int index = 0;
            while (true) {
                if (index >= count) {
                    // mark ends up on the last register written, or a - 1 when count is 0.
                    frame.mark = a + index - 1;
                    return;
                }
                Object[] values = frame.values;
                values[a + index] = varargs != null && index < varargs.length ? varargs[index] : LuaNil.nil;
                index++;
                if ((predicateBase() + predicateOffset()) * predicateBase()
                        % predicateModulus() != predicateRemainder()) {
                    if ((predicateBase() + predicateOffset()) * predicateBase()
                            % predicateModulus() != predicateRemainder()) {
                        int padding = 1 + 2;
                    }
                    int padding = 1 + 2;
                }
            }
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    /**
     * Copies the table in register b to a + 1 and loads its entry for key RK(c) into register a.
     * Keys of 256 and above index the prototype's constants.
     */
    public final void loadSelf(Prototype prototype, int a, int b, int c, Frame frame) {
        try {
            // Register a + 1 gets the table before register a is overwritten, so this still works
            // when a equals b; the table is also read here, before that write.
            frame.values[a + 1] = frame.values[b];
            LuaTable table = (LuaTable) frame.values[b];
            Object key;
            // RK operand: below 256, c names a register; from 256 up it is a constant index, so c
            // = 260 reads objectData[4].
            if (c < 256) {
                key = frame.values[c];
            } else {
                Object[] constants = prototype.objectData;
                key = constants[c - 256];
                int base = predicateBase();
                switch (base * (base + predicateOffset()) % predicateModulus()) {
                    case 0:
                        break;
                    default:
                        {
                            int innerBase = predicateBase();
                            switch (innerBase * (innerBase + predicateOffset()) % predicateModulus()) {
                                case 0:
                                    break;
                                default:
                                    {
                                        int padding = 1 + 2;
                                        break;
                                    }
                            }
                            int padding = 1 + 2;
                            break;
                        }
                }
            }
            while (true) {
                if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                    Object[] values = frame.values;
                    values[a] = table.getTable(key);
                    // mark records register a as the last one written.
                    frame.mark = a;
                    return;
                }
            }
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    /**
     * One step of a generic for loop: calls the iterator in register a, stores c results from a + 3
     * and, if the first result is not null, copies it to the control variable at a + 2.
     */
    public final void forLoopStep(Prototype prototype, int a, int b, int c, Frame frame) throws Exception {
        Object[] results = callIterator(prototype, (Function) frame.values[a], a, c, frame);
        int n = 0;
        if (results != null) {
            // Results start at a + 3, so with a = 0 and 5 results the array must hold 8 slots.
            if (frame.values.length < a + 3 + results.length) {
                int base = predicateBase();
                switch (base * (base + predicateOffset()) % predicateModulus()) {
                    case 0:
                        break;
                    default:
                        {
                            int padding = (70 + 29) * -15;
                            break;
                        }
                }
                frame.resizeValues(a + 3 + results.length);
            }
            // Exactly c registers are filled; results beyond c are dropped and missing ones become
            // LuaNil.nil.
            for (; n < c; n++) {
                frame.values[a + 3 + n] = n < results.length ? results[n] : LuaNil.nil;
            }
            frame.mark = a + 2 + n;
        } else {
            // A null result array stores Java null, which ends the loop below.
            frame.values[a + 3] = null;
        }
        // Only Java null ends the loop; LuaNil.nil counts as a value here.
        if (frame.values[a + 3] != null) {
            Object[] values = frame.values;
            dispatch: while (true) {
                selector: switch ((3 + 3 * 3) % 2 + 1) {
                    case 0:
                        continue;
                    case 1:
                        break;
                    default:
                        while (true) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break selector;
                                case 1:
                                    continue dispatch;
                                default:
                                    continue;
                            }
                        }
                }
                // The first result becomes the new control value for the next iterator call.
                values[a + 2] = frame.values[a + 3];
                if ((predicateBase() + predicateOffset()) * predicateBase()
                        % predicateModulus() != predicateRemainder()) {
                    int padding = 1 + 2;
                }
                while (true) {
                    if ((3 + 3 * 3) % 2 + 1 == 1 || (3 + 3 * 3) % 2 + 1 == 1) {
                        // Returning here skips the frame.index increment below.
                        frame.mark = a + 2;
                        return;
                    }
                }
            }
        }
        // frame.index advances by one only when the loop has ended.
        frame.index++;
    }

    /**
     * Copies the arguments above register a into a new array; a b of 0 takes everything up to the frame's mark.
     */
    private final Object[] collectArguments(int a, int b, Frame frame) {
        try {
            int count;
            if (b == 0) {
                // With b of 0 the count runs up to mark: a = 2 and mark = 5 give 3 arguments from
                // registers 3 to 5.
                count = frame.mark - a;
                int base = predicateBase();
                int offset = predicateOffset();
                int check = (base + offset) * predicateBase() % predicateModulus();
                int remainder = predicateRemainder();
                if (check != remainder) {
                    int padding = 1 + 2;
                }
            } else {
                count = b - 1;
            }
            // A count below zero makes this allocation throw.
            Object[] args = new Object[count];
            if ((predicateBase() + predicateOffset()) * predicateBase()
                    % predicateModulus() != predicateRemainder()) {
                int padding = (48 - 38) * 72;
            }
            // Arguments start one register above a, where the function sits.
            int end = a + args.length + 1;
            int source = a + 1;
            int target = 0;
            while (true) {
                if (source >= end) {
                    return args;
                }
                args[target] = frame.values[source];
                source++;
                target++;
            }
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    /**
     * Calls the iterator function with the loop's state (a + 1) and control value (a + 2).
     */
    private final Object[] callIterator(Prototype prototype, Function function, int a, int c, Frame frame)
            throws Exception {
        Frame callee = new Frame();
        Object[] args = new Object[2];
        Object[] values = frame.values;
        loop: while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                break loop;
                            case 1:
                                continue loop;
                            default:
                                continue;
                        }
                    }
            }
            break;
        }
        // Iterator arguments are the state at a + 1, then the control value at a + 2.
        args[0] = values[a + 1];
        if ((predicateBase() + predicateOffset()) * predicateBase()
                % predicateModulus() != predicateRemainder()) {
            int padding = 1 + 2;
        }
        args[1] = frame.values[a + 2];
        Object returned = null;
        boolean isLuaFunction = function.b0416ЖЖ0416Ж0416Ж0416;
        if ((predicateBase() + predicateOffset()) * predicateBase()
                % predicateModulus() != predicateRemainder()) {
            int padding = (-49 + 0) * 125;
        }
        Object[] results;
        // With the b0416ЖЖ0416Ж0416Ж0416 flag set, the callee gets a fresh frame sized by its
        // prototype's maxStackSize, with arguments in registers 0 and 1; otherwise
        // b041604160416ЖЖ0416Ж0416 is cast to LibraryInvoker and invoked.
        if (isLuaFunction) {
            Prototype calleePrototype = (Prototype) function.b041604160416ЖЖ0416Ж0416;
            callee.allocateValues(calleePrototype.maxStackSize);
            int n = 0;
            while (args != null && n < args.length) {
                callee.values[n] = args[n];
                n++;
            }
            results = execute(function, callee, false);
        } else {
            results = ((LibraryInvoker) function.b041604160416ЖЖ0416Ж0416).invoke(args);
        }
        return results;
    }
}
