package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import tables.camera;

/**
 * The Lua 5.1 interpreter: the dispatch loop (execute) and one handler for each opcode, with the
 * call, argument and upvalue helpers that they share. Its globals are functionsByName.
 */
public class Interpreter implements Serializable
{
	public static final String keyPrefix = StringCipher.decode("", '\u00c3', '\u0082', '\u0003');
	public static Boolean enabledFlag = Boolean.valueOf(true);
	public static Boolean disabledFlag = Boolean.valueOf(false);
	public static Hashtable functionsByName = new Hashtable();

	public static Hashtable<Object, String> labels = new Hashtable<>();

	public ExecutionContext context = null;
	public boolean initialized = false;

	public static Object lock = new Object();

	public Interpreter(ExecutionContext scope, Hashtable table)
	{
		functionsByName = table;
		this.context = scope;
	}

	public Interpreter(ExecutionContext scope)
	{
		this.context = scope;
	}

	public static Interpreter create(ExecutionContext scope)
	{
		return (Interpreter) (KonyMain.isDebugEnabled() ? new BytecodeInterpreter(scope) : new Interpreter(scope));
	}

	// Constant operands used by the class's always-true/always-false branch conditions.
	public static int opaqueBase()
	{
		return 34;
	}

	public static int opaqueZero()
	{
		return 0;
	}

	public static int opaqueOne()
	{
		return 1;
	}

	public static int opaqueModulus()
	{
		return 2;
	}

	public static Interpreter createWithTable(ExecutionContext scope, Hashtable table)
	{
		return KonyMain.isDebugEnabled() ? new BytecodeInterpreter(scope, table) : new Interpreter(scope, table);
	}

    // ---- from interpreter/Interpreter.java

    /**
     * Executes func's instructions from frame.index until a call opcode returns or the index
     * passes the end. When isResume is false, the frame is pushed onto the context stack first.
     */
    public Object[] execute(Function func, CallFrame frame, boolean isResume) throws Exception {
        // The function's field must hold a Node; any other type throws ClassCastException.
        Node proto = (Node) func.body;
        int[] rawInstructions = proto.intData;
        Stack stack = this.context.getItems();
        // A resumed frame is not pushed again, so it is expected to be on the context stack
        // already. Pushing it here would leave it on the stack twice.
        if (!isResume) {
            stack.push(frame);
        }
        // Every call wakes all threads waiting on the shared static lock before it runs any
        // instruction. The lock must be assigned first, because synchronizing on null throws
        // NullPointerException.
        synchronized (lock) {
            lock.notifyAll();
        }
        // Read once, so the instruction array is not expected to change length while the loop
        // runs.
        int maxIndex = rawInstructions.length;
        // The loop starts from the frame's saved index rather than 0, which is what lets a resumed
        // frame continue where it stopped.
        while (frame.index < maxIndex) {
            int rawInstruction = rawInstructions[frame.index];
            // These statics are overwritten on every instruction, so they are shared by every
            // Interpreter and every running function. They reflect only the most recently fetched
            // instruction.
            Node.sharedNode = proto;
            // When intIndex is null or empty, poolSize keeps whatever value an earlier instruction
            // or function left in it.
            if (proto.intIndex != null && proto.intIndex.length > 0) {
                Node.poolSize = proto.intIndex[frame.index];
            }
            // Opcode in bits 0-6, A in 6-14, B in 14-23, C in 23-32; the wide operand spans 14-32
            // and is biased by 131071 where it is signed.
            switch (camera.extractBits(rawInstruction, 0, 6)) {
                case 0:
                    // Cases 0, 4, 8 and 20 use only A and C; bits 14-23 are not read for them.
                    moveRegister(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 1: {
                    int a = camera.extractBits(rawInstruction, 6, 14);
                    // Cases 1, 5, 7 and 36 pass the wide operand unbiased, so it is never
                    // negative.
                    int b = camera.extractBits(rawInstruction, 14, 32);
                    loadConstant(proto, a, b, frame);
                    break;
                }
                case 2: {
                    int a = camera.extractBits(rawInstruction, 6, 14);
                    int b = camera.extractBits(rawInstruction, 14, 23);
                    storeBoolean(proto, a,
                            camera.extractBits(rawInstruction, 23, 32),
                            b, frame);
                    // A nonzero B skips the following instruction word. That word is passed over
                    // by this increment plus the one at the bottom of the loop.
                    if (b != 0) {
                        frame.index++;
                    }
                    break;
                }
                case 3: {
                    int a4 = camera.extractBits(rawInstruction, 6, 14);
                    int b4 = camera.extractBits(rawInstruction, 14, 23);
                    setNilRange(proto, a4,
                            camera.extractBits(rawInstruction, 23, 32),
                            b4, frame);
                    break;
                }
                case 4:
                    // FrameState access receives the Function itself, not its Node.
                    getUpvalue(func,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 5:
                    getGlobal(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 14, 32),
                            frame);
                    break;
                case 6: {
                    int a5 = camera.extractBits(rawInstruction, 6, 14);
                    int b5 = camera.extractBits(rawInstruction, 14, 23);
                    getTable(proto, a5,
                            camera.extractBits(rawInstruction, 23, 32),
                            b5, frame);
                    break;
                }
                case 7:
                    setGlobal(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 14, 32),
                            frame);
                    break;
                case 8:
                    setUpvalue(func,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 9: {
                    int a6 = camera.extractBits(rawInstruction, 6, 14);
                    int b6 = camera.extractBits(rawInstruction, 14, 23);
                    setTable(proto, a6,
                            camera.extractBits(rawInstruction, 23, 32),
                            b6, frame);
                    break;
                }
                case 10: {
                    int a7 = camera.extractBits(rawInstruction, 6, 14);
                    int b7 = camera.extractBits(rawInstruction, 14, 23);
                    newTable(proto, a7,
                            camera.extractBits(rawInstruction, 23, 32),
                            b7, frame);
                    break;
                }
                case 11: {
                    int a8 = camera.extractBits(rawInstruction, 6, 14);
                    int b8 = camera.extractBits(rawInstruction, 14, 23);
                    loadSelf(proto, a8,
                            camera.extractBits(rawInstruction, 23, 32),
                            b8, frame);
                    break;
                }
                case 12: {
                    int a9 = camera.extractBits(rawInstruction, 6, 14);
                    int b9 = camera.extractBits(rawInstruction, 14, 23);
                    add(proto, a9,
                            camera.extractBits(rawInstruction, 23, 32),
                            b9, frame);
                    break;
                }
                case 13: {
                    int a10 = camera.extractBits(rawInstruction, 6, 14);
                    int b10 = camera.extractBits(rawInstruction, 14, 23);
                    subtract(proto, a10,
                            camera.extractBits(rawInstruction, 23, 32),
                            b10, frame);
                    break;
                }
                case 14: {
                    int a11 = camera.extractBits(rawInstruction, 6, 14);
                    int b11 = camera.extractBits(rawInstruction, 14, 23);
                    multiply(proto, a11,
                            camera.extractBits(rawInstruction, 23, 32),
                            b11, frame);
                    break;
                }
                case 15: {
                    int a12 = camera.extractBits(rawInstruction, 6, 14);
                    int b12 = camera.extractBits(rawInstruction, 14, 23);
                    divide(proto, a12,
                            camera.extractBits(rawInstruction, 23, 32),
                            b12, frame);
                    break;
                }
                case 16: {
                    int a13 = camera.extractBits(rawInstruction, 6, 14);
                    int b13 = camera.extractBits(rawInstruction, 14, 23);
                    modulo(proto, a13,
                            camera.extractBits(rawInstruction, 23, 32),
                            b13, frame);
                    break;
                }
                case 17: {
                    int a14 = camera.extractBits(rawInstruction, 6, 14);
                    int b14 = camera.extractBits(rawInstruction, 14, 23);
                    power(proto, a14,
                            camera.extractBits(rawInstruction, 23, 32),
                            b14, frame);
                    break;
                }
                case 18: {
                    int a15 = camera.extractBits(rawInstruction, 6, 14);
                    int b15 = camera.extractBits(rawInstruction, 14, 23);
                    negate(proto, a15,
                            camera.extractBits(rawInstruction, 23, 32),
                            b15, frame);
                    break;
                }
                case 19: {
                    int a16 = camera.extractBits(rawInstruction, 6, 14);
                    int b16 = camera.extractBits(rawInstruction, 14, 23);
                    logicalNot(proto, a16,
                            camera.extractBits(rawInstruction, 23, 32),
                            b16, frame);
                    break;
                }
                case 20:
                    length(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 21: {
                    int a17 = camera.extractBits(rawInstruction, 6, 14);
                    int b17 = camera.extractBits(rawInstruction, 14, 23);
                    concat(proto, a17,
                            camera.extractBits(rawInstruction, 23, 32),
                            b17, frame);
                    break;
                }
                case 22:
                    jump(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 14, 32) - 131071,
                            frame);
                    break;
                case 23: {
                    int a18 = camera.extractBits(rawInstruction, 6, 14);
                    int b18 = camera.extractBits(rawInstruction, 14, 23);
                    equal(proto, a18,
                            camera.extractBits(rawInstruction, 23, 32),
                            b18, frame);
                    break;
                }
                case 24: {
                    int a19 = camera.extractBits(rawInstruction, 6, 14);
                    int b19 = camera.extractBits(rawInstruction, 14, 23);
                    jumpIfLess(proto, a19,
                            camera.extractBits(rawInstruction, 23, 32),
                            b19, frame);
                    break;
                }
                case 25: {
                    int a20 = camera.extractBits(rawInstruction, 6, 14);
                    int b20 = camera.extractBits(rawInstruction, 14, 23);
                    jumpIfLessOrEqual(proto, a20,
                            camera.extractBits(rawInstruction, 23, 32),
                            b20, frame);
                    break;
                }
                case 26: {
                    int a21 = camera.extractBits(rawInstruction, 6, 14);
                    int b21 = camera.extractBits(rawInstruction, 14, 23);
                    skipUnlessTruthy(proto, a21,
                            camera.extractBits(rawInstruction, 23, 32),
                            b21, frame);
                    break;
                }
                case 27: {
                    int a22 = camera.extractBits(rawInstruction, 6, 14);
                    int b22 = camera.extractBits(rawInstruction, 14, 23);
                    moveIfTruthy(proto, a22,
                            camera.extractBits(rawInstruction, 23, 32),
                            b22, frame);
                    break;
                }
                case 28: {
                    int a23 = camera.extractBits(rawInstruction, 6, 14);
                    int b23 = camera.extractBits(rawInstruction, 14, 23);
                    call(proto, a23,
                            camera.extractBits(rawInstruction, 23, 32),
                            b23, frame);
                    break;
                }
                case 29: {
                    int a24 = camera.extractBits(rawInstruction, 6, 14);
                    int b24 = camera.extractBits(rawInstruction, 14, 23);
                    // Returns straight out of execute and skips the increment at the bottom of the
                    // loop. Unless the called method moves it, frame.index still points at this
                    // instruction afterwards.
                    return tailCall(proto, a24,
                            camera.extractBits(rawInstruction, 23, 32),
                            b24, frame);
                }
                case 30:
                    // Same early return as case 29: the loop ends here and frame.index is not
                    // advanced.
                    return returnValues(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 23, 32),
                            frame);
                case 31:
                    forLoop(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 14, 32) - 131071,
                            frame);
                    break;
                case 32:
                    forPrep(proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 14, 32) - 131071,
                            frame);
                    break;
                case 33: {
                    int a2 = camera.extractBits(rawInstruction, 6, 14);
                    int b2 = camera.extractBits(rawInstruction, 14, 23);
                    forLoopStep(proto, a2,
                            camera.extractBits(rawInstruction, 23, 32),
                            b2, frame);
                    break;
                }
                case 34: {
                    int a3 = camera.extractBits(rawInstruction, 6, 14);
                    int b3 = camera.extractBits(rawInstruction, 14, 23);
                    int c4 = camera.extractBits(rawInstruction, 23, 32);
                    // A zero B operand means the real value is stored in the next instruction word.
                    if (b3 == 0) {
                        b3 = proto.intData[++frame.index];
                    }
                    setList(proto, a3, c4, b3, frame);
                    break;
                }
                case 35:
                    close(proto, camera.extractBits(rawInstruction, 6, 14), frame);
                    break;
                case 36:
                    newClosure(func, proto,
                            camera.extractBits(rawInstruction, 6, 14),
                            camera.extractBits(rawInstruction, 14, 32),
                            frame);
                    break;
                case 37: {
                    int a25 = camera.extractBits(rawInstruction, 6, 14);
                    int b25 = camera.extractBits(rawInstruction, 14, 23);
                    loadVarargs(proto, a25,
                            camera.extractBits(rawInstruction, 23, 32),
                            b25, frame);
                    break;
                }
                // Opcodes with no case are ignored without error, and execution moves on to the
                // next word.
                default:
                    break;
            }
            // Runs after every handler that does not return, so any index a handler sets is
            // advanced by one more before the next fetch.
            frame.index++;
        }
        // Reached only when the index runs past the last instruction. The frame pushed above is
        // not popped here.
        return null;
    }

    // ---- from interpreter/Executor.java

  public final void moveRegister(Node p, int a, int b, CallFrame frame) {
    Object[] target = frame.values;
    Object[] source = frame.values;
    target[a] = source[b];
    if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {
      int value = opaqueBase();
      int unused = value * (value + opaqueOne()) % opaqueModulus();
    }
    frame.mark = a;
  }

  public final void getUpvalue(Function closure, int destReg, int upvalueIdx, CallFrame frame) {
    FrameState upval = closure.upvalues[upvalueIdx];
    Object[] values = frame.values;
    int sum = opaqueBase() + opaqueOne();
    int factor = opaqueBase();
    boolean unusedCheck = sum * factor % opaqueModulus() != opaqueZero();
    // an index of -99 means the upvalue holds its value itself
    values[destReg] = (upval.state != -99)? upval.frame.values[upval.state] : upval.value;
    frame.mark = destReg;
    int value = opaqueBase();
    int unused = value * (value + opaqueOne()) % opaqueModulus();
  }

  public final void setUpvalue(Function closure, int srcReg, int upvalueIdx, CallFrame frame) {
    FrameState upval = closure.upvalues[upvalueIdx];
    boolean unusedCheck = (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero();
    // While the upvalue is open, the write goes into the owning frame's register so that frame
    // sees the new value too.
    if (upval.state != -99) {
      upval.frame.values[upval.state] = frame.values[srcReg];
      int value = opaqueBase();
      int unused = value * (value + opaqueOne()) % opaqueModulus();
    } else {
      upval.value = frame.values[srcReg];
    }
  }

  public final void newClosure(Function closureFunc, Node p, int dest, int idx, CallFrame frame) {
    Node proto = p.children[idx];
    FrameState[] ups = new FrameState[proto.offset];
    Function newClo = new Function(proto, true);
    newClo.upvalues = ups;
    frame.values[dest] = newClo;
    frame.pending.addElement(newClo);
    frame.mark = dest;
    // The closure's capture descriptors are the next proto.offset words of intData; advancing
    // frame.index consumes them so they are not run as instructions.
    for (int i = 0; i < proto.offset; ++i) {
      int encoded = p.intData[++frame.index];
      int bop = camera.extractBits(encoded, 0, 6);
      camera.extractBits(encoded, 6, 14);
      // The opcode is taken from bits 0 to 6 and the operand from bits 23 to 32.
      int opC = camera.extractBits(encoded, 23, 32);
      // opcode 0 captures a register of this frame, opcode 4 shares an upvalue of the enclosing function
      if (bop == 0) {
        FrameState uv = new FrameState();
        Object[] vals = frame.values;
        int value = opaqueBase();
        int unused = value * (value + opaqueOne()) % opaqueModulus();
        uv.value = vals[opC];
        uv.state = opC;
        uv.frame = frame;
        // a register that another closure of this frame captured already keeps that one slot
        for (int k = frame.pending.size() - 1; k >= 0 && newClo.upvalues[i] == null; --k) {
          FrameState[] other = ((Function) frame.pending.elementAt(k)).upvalues;
          for (int m = 0; other != null && m < other.length; ++m) {
            if (other[m] != null && other[m].frame == frame && other[m].state == opC) newClo.upvalues[i] = other[m];
          }
        }
        if (newClo.upvalues[i] == null) newClo.upvalues[i] = uv;
      } else if (bop == 4) {
        FrameState capturedUps = closureFunc.upvalues[opC];
        newClo.upvalues[i] = capturedUps;
      }
    }
  }

  public final Object[] returnValues(Node caller, int regStart, int vararg, CallFrame lexFrame) {
    int value = opaqueBase();
    int unused = value * (value + opaqueOne()) % opaqueModulus();
    int count;
    // A nonzero vararg fixes the count at vararg - 1. Otherwise arguments run from regStart
    // through frame.mark inclusive, so regStart 3 and mark 5 give 3 arguments.
    if (vararg != 0) {
      count = vararg - 1;
    } else {
      count = (lexFrame.mark - regStart) + 1;
      boolean unusedCheck = (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero();
    }
    Object[] args = null;
    // A count of zero or less returns null rather than an empty array.
    if (count > 0) {
      args = new Object[count];
      for (int i = 0; i < args.length; ++i) {
        int register = regStart + i;
        args[i] = lexFrame.values[register];
      }
    }
    closeUpvalues(caller, lexFrame, 0);
    ExecutionContext ctx = this.context;
    // The arguments are copied before the context item is popped.
    ctx.getItems().pop();
    return args;
  }

  public final void jump(Node p, int a, int offset, CallFrame frame) {
    // The offset is relative to the current instruction index and may be negative.
    frame.index += offset;
  }

  public final void equal(Node p, int inverse, int regA, int regB, CallFrame frame) {
    boolean invert;
    if (inverse != 0) {
      invert = true;
    } else {
      invert = false;
      if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {
        boolean unusedCheck = (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero();
      }
    }
    // operands of 256 and above refer to the prototype's constants
    Object valA;
    if (regA >= 256) {
      valA = p.objectData[regA - 256];
    } else {
      valA = frame.values[regA];
    }
    Object valB;
    if (regB >= 256) {
      valB = p.objectData[regB - 256];
    } else {
      valB = frame.values[regB];
    }
    Object vA = valA, vB = valB;
    boolean result;
    if (vA instanceof Double && vB instanceof Double) {
      double dA = ((Double) vA).doubleValue();
      double dB = ((Double) vB).doubleValue();
      // Comparing the primitive doubles makes 0.0 equal to -0.0 and NaN unequal to itself, unlike
      // Double.equals.
      result = (dA == dB);
      // The next instruction is skipped when the comparison result differs from the inverse flag.
      if (result != invert) {
        frame.index += 1;
      }
    } else {
      result = vA.equals(vB);
      if (result != invert) {
        frame.index += 1;
      }
    }
  }

    // ---- from tables/Interpreter.java

    public final void getGlobal(Node prototype, int register, int nameIndex, CallFrame callFrame) {
        String name = (String)prototype.objectData[nameIndex];
        if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {}
        Object object = functionsByName.get(name.trim());
        if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {}
        Object object2 = object != null ? object : LuaNil.nil;
        callFrame.values[register] = object2;
        callFrame.mark = register;
    }

    public final void setGlobal(Node prototype, int register, int nameIndex, CallFrame callFrame) {
        Object object;
        String string = (String)prototype.objectData[nameIndex];
        int first = opaqueBase();
        if (first * (first + opaqueOne()) % opaqueModulus() != 0) {}
        Object object2 = callFrame.values[register];
        Hashtable hashTable = functionsByName;
        String string2 = string.trim();
        if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {}
        object = object2 != null ? object2 : LuaNil.nil;
        hashTable.put(string2, object);
    }

    public final void loadConstant(Node prototype, int register, int constantIndex, CallFrame callFrame) {
        Object object = prototype.objectData[constantIndex];
        callFrame.values[register] = object;
        int first = opaqueBase();
        int sum = first + opaqueOne();
        if (first * sum % opaqueModulus() != 0) {
            int second = opaqueBase();
            if (second * (second + opaqueOne()) % opaqueModulus() != 0) {}
        }
        callFrame.mark = register;
    }

    public final void call(Node prototype, int register, int argCount, int wantedResults, CallFrame callFrame) throws Exception {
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
            // No results: every wanted register is nil, and a call that takes all results gets none
            int index = 0;
            do {
                callFrame.values[register + index] = LuaNil.nil;
            } while (++index < wantedResults - 1);
            callFrame.mark = register - 1;
        }
    }

    public final void add(Node prototype, int register, int left, int right, CallFrame callFrame) {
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
        if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {}
        int first = opaqueBase();
        if (first * (first + opaqueOne()) % opaqueModulus() != 0) {}
        Double d3 = new Double(d + d2);
        callFrame.values[register] = d3;
        callFrame.mark = register;
    }

    public final void subtract(Node prototype, int register, int left, int right, CallFrame callFrame) {
        int first = opaqueBase();
        if ((first + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {}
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
            if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {}
            object2 = callFrame.values[right];
        }
        Double d2 = (Double)object2;
        Double d3 = new Double(d - d2);
        callFrame.values[register] = d3;
        callFrame.mark = register;
    }

    // ---- from tables/Operations.java

    public final void multiply(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        // A null operand fails on unboxing with NullPointerException, and a non-Double one with
        // ClassCastException.
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        Double     n3   = n1 * n2;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void divide(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        // Double division never throws; a zero divisor gives an infinity or NaN.
        Double     n3   = n1 / n2;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void modulo(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        // As in Lua, a - floor(a / b) * b: the result takes the divisor's sign, so -7 % 3 is 2.0;
        // a zero divisor gives NaN.
        Double     n3   = n1 - Math.floor(n1 / n2) * n2;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void power(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        // any exponent, as Lua's pow takes it: 2 ^ -1 is 0.5 and 9 ^ 0.5 is 3.0
        Double     n3   = Math.pow(n1, n2);
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void negate(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        // Unlike the binary operations, the operand is always read from a register, so i1 must be
        // below 256.
        Double     n1   = (Double) machine.values[i1];
        Double     n2   = -1 * n1;
        machine.values[result] = n2;
        machine.mark = result;
    }

    public final void logicalNot(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        // Every boolean result is one of the two shared flag instances: a true operand gives false.
        Boolean b = (camera.isTruthy(machine.values[i1]) ? disabledFlag : enabledFlag);
        machine.values[result] = b;
        machine.mark = result;
    }

    public final void storeBoolean(
            Node state,
            int result,
            int i1,
            int i2,
            CallFrame machine) {

        // An operand of zero stores disabledFlag (false) and any other value stores enabledFlag.
        machine.values[result] = (i1 == 0 ? disabledFlag : enabledFlag);
        machine.mark = result;
    }

    // ---- from tables/TableOps.java
    public final void concat(Node cls, int a, int b, int c, CallFrame frame) {
        int check = opaqueBase();
        if (check * (check + opaqueOne()) % opaqueModulus() != 0) {
            int ignored = 1 + 2;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = b; index <= c; index++) {
            Object variable = frame.values[index];
            int loopCheck = opaqueBase();
            if (loopCheck * (loopCheck + opaqueOne()) % opaqueModulus() != 0) {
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

    public final void newTable(Node closure, int a, int b, int c, CallFrame frame) {
        // Size hints are stored as a mantissa field and an exponent field
        int arrayMantissa = camera.extractBits(b, 0, 3);
        int arrayExponent = camera.extractBits(b, 3, 8);
        int arraySize;
        if (arrayExponent > 0) {
            arraySize = ((arrayMantissa + 8) * (2 << (arrayExponent - 1))) / 2;
        } else {
            arraySize = arrayMantissa;
        }
        int hashMantissa = camera.extractBits(c, 0, 3);
        int hashExponent = camera.extractBits(c, 3, 8);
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

    public final void setList(Node cls, int a, int b, int c, CallFrame frame) {
        Vector list = ((LuaTable) frame.values[a]).list;
        if (c == 0) {
            // The next code word belongs to this instruction; it is consumed but not used
            int skipped = cls.intData[frame.index++];
        }
        int n;
        if (b == 0) {
            n = frame.mark - a;
            if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {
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

    public final void getTable(Node cls, int target, int a, int b, CallFrame frame) {
        // Operands of 256 and above index the constant pool
        Object key;
        if (b >= 256) {
            int check = opaqueBase();
            if (check * (check + opaqueOne()) % opaqueModulus() != 0) {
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

    public final void setTable(Node cls, int a, int b, int c, CallFrame frame) {
        // Operands of 256 and above index the constant pool
        Object key = b >= 256 ? cls.objectData[b - 256] : frame.values[b];
        Object value = c >= 256 ? cls.objectData[c - 256] : frame.values[c];
        LuaTable luaTable = (LuaTable) frame.values[a];
        int check = opaqueBase();
        if (check * (check + opaqueOne()) % opaqueModulus() != 0) {
            int scratch = 73 - 93;
            int innerCheck = opaqueBase();
            if (innerCheck * (innerCheck + opaqueOne()) % opaqueModulus() != 0) {
                int ignored = 1 + 2;
            }
            int ignored = scratch * -10;
        }
        luaTable.setTable(key, value != null ? value : LuaNil.nil);
    }

    public final void length(Node closure, int a, int b, CallFrame frame) {
        if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {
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

    public final void setNilRange(Node closure, int a, int b, int c, CallFrame frame) {
        int index = a;
        while (index <= b) {
            Object[] values = frame.values;
            int check = opaqueBase();
            if (check * (check + opaqueOne()) % opaqueModulus() != 0) {
                int ignored = (-112 + 101) * -64;
                if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {
                    int alsoIgnored = 1 + 2;
                }
            }
            values[index] = LuaNil.nil;
            index++;
        }
        frame.mark = index - 1;
    }

    // ---- from tables/FunctionRegistry.java

    private final Object[] callFunction(
            Node closure, Function fn, int sourceLine, int sourceLine2, int depth,
            CallFrame cam) throws Exception {
        Object[] callResult;
        Object[] arguments = collectArguments(sourceLine, sourceLine2, cam);
        Object[] outputs;
        if (fn.isLua) {
            Node c = (Node)fn.body;
            int extra = arguments.length - c.level;
            int required = c.limit + extra;
            if (required > cam.values.length) {
                cam.resizeValues(required);
            }
            // The callee takes over this frame: closures made in it keep their values first.
            closeUpvalues(closure, cam, 0);
            cam.clearValues();
            for (int argIndexInList = 0; argIndexInList < arguments.length; argIndexInList++) {
                if (argIndexInList >= c.level) break;
                cam.values[argIndexInList] = arguments[argIndexInList];
            }

            // Arguments beyond the fixed parameters
            if (c.depth != 3) {
                if (c.depth != 2) {
                    if (c.depth == 7) {
                        Object[] buffer1 = new Object[extra > 0?extra:0];
                        for (int nArguments = 0; nArguments < buffer1.length; nArguments++) {
                            buffer1[nArguments] = arguments[c.level + nArguments];
                        }
                        LuaTable table1 = new LuaTable(buffer1.length, 0);
                        Vector table = table1.list;
                        for (int insertionPoint = 0; insertionPoint < buffer1.length; insertionPoint++) {
                            table.addElement(buffer1[insertionPoint]);
                        }
                        cam.values[c.level] = table1;
                        table1.setTable(StringCipher.decodeText("2", 'a', '\u0001'), new Double(table.size()));
                    }
                } else {
                    Object[] buffer = new Object[extra > 0?extra:0];
                    for (int j = 0; j < buffer.length; j++) {
                        buffer[j] = arguments[c.level + j];
                    }
                    cam.tempValues = buffer;
                }
            } else {
                Object[] buffer2 = new Object[extra > 0?extra:0];
                for (int k = 0; k < buffer2.length; k++) {
                    buffer2[k] = arguments[c.level + k];
                }
                cam.tempValues = buffer2;
            }
            callResult = execute(fn, cam, true);
        } else {
            LibraryInvoker invoker = (LibraryInvoker)fn.body;
            callResult = invoker.invoke(arguments);
        }
        outputs = callResult;
        return outputs;
    }

    public final String describeFunction(Node closure, Function fn, int sourceLine, int sourceLine2, int depth,
            CallFrame cam) {
        String description;
        // The profiler's clock stands still while the name is looked up.
        app.tables.camera.instance.flush2();
        if (fn.isLua) {
            description = labels.get(fn);
            if (null == description) {
                // Fill the reverse index from the name table, then look again
                for (String label : (Set<String>) functionsByName.keySet()) {
                    Object value = functionsByName.get(label);
                    if (null == labels.get(value)) {
                        labels.put(value, label);
                    }
                }
                description = labels.get(fn);
            }
            if (null == description) {
                description = closure.toString();
            }
        } else {
            LibraryInvoker invoker = (LibraryInvoker)fn.body;
            description = new StringBuilder().append(invoker.library.getNameSpace()).append(StringCipher.decodeWord("i", '\u00dd', 'e', '\0')).append(invoker.library.getMethods()[invoker.methodId])
                    .toString();
        }
        app.tables.camera.instance.exit();
        return description;
    }

    private final Object[] callWithHooks(Node closure, Function fn, int sourceLine, int sourceLine2, int depth,
            CallFrame cam) throws Exception {
        Object[] arguments;
        String namestamp = null;
        arguments = collectArguments(sourceLine, sourceLine2, cam);
        // A profiler that app.tables.camera.open made times each call under the function's name.
        app.tables.camera profiler = app.tables.camera.instance;
        if (null != profiler) {
            namestamp = describeFunction(closure, fn, sourceLine, sourceLine2, depth, cam);
            profiler.appendLine(namestamp, fn.isLua);
        }
        Object[] outputs = invoke(fn, arguments);
        if (null != profiler) {
            profiler.print(namestamp);
        }
        return outputs;
    }

    /**
     * Calls fn with the arguments: a Lua function in a new frame of its own, a library method
     * through its LibraryInvoker. A Lua function that fails leaves the context's item stack as it
     * found it.
     */
    public final Object[] invoke(Function fn, Object[] arguments) throws Exception {
        Object[] tr;
        if (arguments == null) {
            arguments = new Object[0];
        }
        Object[] outputs;
        if (fn.isLua) {
            Node c = (Node)fn.body;
            CallFrame cam2 = new CallFrame();
            int extra = arguments.length - c.level;
            cam2.fillValues(extra > 0?c.limit + extra:c.limit);
            for (int insertionPoint = 0; insertionPoint < arguments.length && insertionPoint < c.level; insertionPoint++) {
                cam2.values[insertionPoint] = arguments[insertionPoint];
            }
            // Arguments beyond the fixed parameters
            if (c.depth != 3) {
                if (c.depth != 2) {
                    if (c.depth == 7) {
                        Object[] buffer3 = new Object[extra > 0?extra:0];
                        for (int i = 0; i < buffer3.length; i++) {
                            buffer3[i] = arguments[c.level + i];
                        }
                        LuaTable table2 = new LuaTable(buffer3.length, 0);
                        Vector v = table2.list;
                        for (int insertionPoint2 = 0; insertionPoint2 < buffer3.length; insertionPoint2++) {
                            v.addElement(buffer3[insertionPoint2]);
                        }
                        cam2.values[c.level] = table2;
                        table2.setTable(StringCipher.decodeText("k", '~', '\0'), new Double(v.size()));
                    }
                } else {
                    Object[] buffer2 = new Object[extra > 0?extra:0];
                    for (int k = 0; k < buffer2.length; k++) {
                        buffer2[k] = arguments[c.level + k];
                    }
                    cam2.tempValues = buffer2;
                }
            } else {
                Object[] buffer = new Object[extra > 0?extra:0];
                for (int j = 0; j < buffer.length; j++) {
                    buffer[j] = arguments[c.level + j];
                }
                cam2.tempValues = buffer;
            }
            Stack items = this.context.getItems();
            int depth = items.size();
            try {
                tr = execute(fn, cam2, false);
            } catch (Exception e) {
                items.setSize(depth);
                throw e;
            }
        } else {
            LibraryInvoker invoker = (LibraryInvoker)fn.body;
            tr = invoker.invoke(arguments);
        }
        outputs = tr;
        return outputs;
    }

    // Closes in place the slots that still point into this frame, from the given level up to its
    // last register, so that they hold the current values for every closure that shares them.
    private void closeUpvalues(Node closure, CallFrame cam, int level) {
        Function[] functions = new Function[cam.pending.size()];
        cam.pending.copyInto(functions);
        for (int lvl = level; lvl < cam.values.length; ++lvl) {
            for (int j = 0; j < functions.length; ++j) {
                FrameState[] arr = functions[j].upvalues;
                if (arr == null) continue;
                int ix = 0;
                while (ix < arr.length) {
                    FrameState slot = arr[ix];
                    if (slot.frame == cam && slot.state == lvl) {
                        slot.value = cam.values[slot.state];
                        slot.state = -99;
                        slot.frame = null;
                    }
                    ++ix;
                }
            }
        }
        cam.pending.removeAllElements();
        // A closure that still holds a slot open into this frame, below the level, stays, one for
        // each such slot, so that later closures share that slot and the return closes it.
        for (int j = 0; j < functions.length; ++j) {
            FrameState[] arr = functions[j].upvalues;
            for (int ix = 0; arr != null && ix < arr.length; ++ix) {
                boolean held = arr[ix].frame != cam;
                for (int k = 0; k < cam.pending.size(); ++k) {
                    FrameState[] kept = ((Function) cam.pending.elementAt(k)).upvalues;
                    for (int m = 0; m < kept.length; ++m) held |= kept[m] == arr[ix];
                }
                if (!held) cam.pending.addElement(functions[j]);
            }
        }
    }

    // ---- from app/tables/CallOps.java

    /**
     * Calls the function held in register a, then pops the context's item stack.
     */
    public final Object[] tailCall(Node prototype, int a, int b, int c, CallFrame frame) throws Exception {
        Function function = (Function) frame.values[a];
        int product = (opaqueBase() + opaqueOne()) * opaqueBase();
        int modulus = opaqueModulus();
        if ((opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero()) {
            int padding = 1 + 2;
        }
        if (product % modulus != opaqueZero()) {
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
        // callFunction returns normally, and only for a library method: a Lua function runs in
        // this frame and its own return pops it.
        if (!function.isLua) context.getItems().pop();
        return results;
    }

    /**
     * Copies the frame's variable arguments into the registers starting at a.
     * A b of 0 copies all of them, otherwise b - 1 values are copied (missing ones become nil).
     */
    public final void loadVarargs(Node prototype, int a, int b, int c, CallFrame frame) {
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
                if ((opaqueBase() + opaqueOne()) * opaqueBase()
                        % opaqueModulus() != opaqueZero()) {
                    if ((opaqueBase() + opaqueOne()) * opaqueBase()
                            % opaqueModulus() != opaqueZero()) {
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
    public final void loadSelf(Node prototype, int a, int b, int c, CallFrame frame) {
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
                int base = opaqueBase();
                switch (base * (base + opaqueOne()) % opaqueModulus()) {
                    case 0:
                        break;
                    default:
                        {
                            int innerBase = opaqueBase();
                            switch (innerBase * (innerBase + opaqueOne()) % opaqueModulus()) {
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
     * and, if the first result is not nil, copies it to the control variable at a + 2.
     */
    public final void forLoopStep(Node prototype, int a, int b, int c, CallFrame frame) throws Exception {
        Object[] results = callIterator(prototype, (Function) frame.values[a], a, c, frame);
        int n = 0;
        if (results != null) {
            // Results start at a + 3, so with a = 0 and 5 results the array must hold 8 slots.
            if (frame.values.length < a + 3 + results.length) {
                int base = opaqueBase();
                switch (base * (base + opaqueOne()) % opaqueModulus()) {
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
        // Java null and LuaNil.nil both end the loop.
        if (frame.values[a + 3] != null && frame.values[a + 3] != LuaNil.nil) {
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
                if ((opaqueBase() + opaqueOne()) * opaqueBase()
                        % opaqueModulus() != opaqueZero()) {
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
    private final Object[] collectArguments(int a, int b, CallFrame frame) {
        try {
            int count;
            if (b == 0) {
                // With b of 0 the count runs up to mark: a = 2 and mark = 5 give 3 arguments from
                // registers 3 to 5.
                count = frame.mark - a;
                int base = opaqueBase();
                int offset = opaqueOne();
                int check = (base + offset) * opaqueBase() % opaqueModulus();
                int remainder = opaqueZero();
                if (check != remainder) {
                    int padding = 1 + 2;
                }
            } else {
                count = b - 1;
            }
            // A count below zero makes this allocation throw.
            Object[] args = new Object[count];
            if ((opaqueBase() + opaqueOne()) * opaqueBase()
                    % opaqueModulus() != opaqueZero()) {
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
    private final Object[] callIterator(Node prototype, Function function, int a, int c, CallFrame frame)
            throws Exception {
        CallFrame callee = new CallFrame();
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
        if ((opaqueBase() + opaqueOne()) * opaqueBase()
                % opaqueModulus() != opaqueZero()) {
            int padding = 1 + 2;
        }
        args[1] = frame.values[a + 2];
        Object returned = null;
        boolean isLuaFunction = function.isLua;
        if ((opaqueBase() + opaqueOne()) * opaqueBase()
                % opaqueModulus() != opaqueZero()) {
            int padding = (-49 + 0) * 125;
        }
        Object[] results;
        // With the isLua flag set, the callee gets a fresh frame sized by its
        // prototype's maxStackSize, with arguments in registers 0 and 1; otherwise
        // body is cast to LibraryInvoker and invoked.
        if (isLuaFunction) {
            Node calleePrototype = (Node) function.body;
            callee.fillValues(calleePrototype.limit);
            int n = 0;
            while (args != null && n < args.length) {
                callee.values[n] = args[n];
                n++;
            }
            results = execute(function, callee, false);
        } else {
            results = ((LibraryInvoker) function.body).invoke(args);
        }
        return results;
    }

    // ---- from app/tables/Instructions.java
    public final void jumpIfLess( Node c, int i, int i1, int i2, CallFrame frame )
    {
        boolean flag = i != 0;
        // Operands of 256 and above refer to the chunk's constants
        Object obj;
        if( i1 < 256 )
            obj = frame.values[i1];
        else
        {
            int k = opaqueBase();
            if( k * (k + opaqueOne()) % opaqueModulus() != 0 )
            {
                int j = (77 + 48) * 77;
            }
            obj = c.objectData[i1 - 256];
        }
        Object obj1 = i2 < 256 ? frame.values[i2] : c.objectData[i2 - 256];
        // Stays false unless both operands are Doubles or both are Strings.
        boolean flag1 = false;
        if( obj instanceof Double && obj1 instanceof Double )
            flag1 = ( (Double)obj ).doubleValue() < ( (Double)obj1 ).doubleValue();
        else
        if( obj instanceof String && obj1 instanceof String )
            flag1 = ( (String)obj ).compareTo( obj1.toString() ) < 0;
        // When the comparison result differs from the expected result in i, the next instruction
        // is skipped. Mixed types, or types other than Double or String, compare as false.
        if( flag1 != flag )
        {
            int k = opaqueBase();
            if( k * (k + opaqueOne()) % opaqueModulus() != 0 )
            {
                int j = 1 + 2;
            }
            frame.index++;
        }
    }

    /**
     * Same rules as jumpIfLess, but the test is less-or-equal.
     */
    public final void jumpIfLessOrEqual( Node c, int i, int i1, int i2, CallFrame frame )
    {
        boolean flag = i != 0;
        Object obj = i1 < 256 ? frame.values[i1] : c.objectData[i1 - 256];
        Object obj1 = i2 < 256 ? frame.values[i2] : c.objectData[i2 - 256];
        boolean flag1 = false;
        if( obj instanceof Double && obj1 instanceof Double )
        {
            double d = ( (Double)obj ).doubleValue();
            double d1 = ( (Double)obj1 ).doubleValue();
            int i9 = opaqueBase();
            int i10 = opaqueOne();
            int k = opaqueBase();
            if( k * (k + opaqueOne()) % opaqueModulus() != 0 )
            {
                int l = (-74 - 35) * 87;
            }
            if( (i9 + i10) * opaqueBase() % opaqueModulus() != opaqueZero() )
            {
                int l = 1 + 2;
            }
            flag1 = d <= d1;
        } else
        if( obj instanceof String && obj1 instanceof String )
        {
            int i4 = ( (String)obj ).compareTo( (String)obj1 );
            flag1 = i4 <= 0;
        }
        if( flag1 != flag )
        {
            frame.index++;
        }
    }

    /**
     * If the truthiness of register i1 matches i2, register i1 is copied into register i.
     * Otherwise the next instruction is skipped.
     */
    public final void moveIfTruthy( Node c, int i, int i1, int i2, CallFrame frame )
    {
        boolean truthy = camera.isTruthy( frame.values[i1] );
        if( truthy == ( i2 != 0 ) )
        {
            if( (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero() )
            {
                if( (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero() )
                {
                    int j = (-60 + 32) * 70;
                }
                int k = 1 + 2;
            }
            frame.values[i] = frame.values[i1];
            frame.mark = i;
        } else
        {
            frame.index++;
        }
    }

    public final void skipUnlessTruthy( Node c, int i, int i1, int i2, CallFrame frame )
    {
        if( (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus() != opaqueZero() )
        {
            int j = 1 + 2;
        }
        Object aobj[] = frame.values;
        int k = opaqueBase();
        if( k * (k + opaqueOne()) % opaqueModulus() != 0 )
        {
            int j = 1 + 2;
        }
        // Register i is tested against i2, and i1 is not read.
        boolean flag = camera.isTruthy( aobj[i] );
        if( flag != ( i2 != 0 ) )
        {
            frame.index++;
        }
    }

    /**
     * Both registers must hold Doubles, or the cast throws. For example, 10.0 minus 3.0 stores 7.0
     * in register i, then jumps by i1.
     */
    public final void forPrep( Node c, int i, int i1, CallFrame frame )
    {
        double d = ( (Double)frame.values[i] ).doubleValue();
        Double double1 = (Double)frame.values[i + 2];
        Object aobj[] = frame.values;
        double d1 = d - double1.doubleValue();
        aobj[i] = new Double( d1 );
        frame.mark = i;
        frame.index += i1;
    }

    /**
     * Numeric loop step with the counter in register i, the limit in i+1 and the step in i+2. For
     * example, counter 1 and step 2 give 3. Since 3 <= limit 5, it jumps by i1 and copies 3 into
     * i+3.
     */
    public final void forLoop( Node c, int i, int i1, CallFrame frame )
    {
        Double double2 = (Double)frame.values[i];
        Object aobj[] = frame.values;
        int k = opaqueBase();
        if( k * (k + opaqueOne()) % opaqueModulus() != 0 )
        {
            int j = (7 - 2) * 118;
        }
        int i3 = opaqueBase();
        if( i3 * (i3 + opaqueOne()) % opaqueModulus() != 0 )
        {
            int j = 1 + 2;
        }
        Double double1 = (Double)aobj[i + 2];
        Double double3 = (Double)frame.values[i + 1];
        Double double4 = new Double( double2.doubleValue() + double1.doubleValue() );
        frame.values[i] = double4;
        frame.mark = i;
        // A step of zero passes neither test, so the loop falls through at once.
        if( 0.0D < double1.doubleValue() && double4.doubleValue() <= double3.doubleValue() )
        {
            frame.index += i1;
            frame.values[i + 3] = double4;
            frame.mark = i + 3;
        } else
        if( double1 < 0.0D && double3.doubleValue() <= double4.doubleValue() )
        {
            frame.index += i1;
            frame.values[i + 3] = double4;
            frame.mark = i + 3;
        }
    }

    public final void close( Node c, int i, CallFrame frame )
    {
        closeUpvalues( c, frame, i );
        int k = opaqueBase();
        if( k * (k + opaqueOne()) % opaqueModulus() != 0 )
        {
            int j = (43 + 97) * 78;
        }
        int i1 = (opaqueBase() + opaqueOne()) * opaqueBase() % opaqueModulus();
        int i2 = opaqueZero();
        if( i1 != i2 )
        {
            int j = 1 + 2;
        }
    }

    private static RuntimeException rethrow$(Throwable failure) {
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        return failure instanceof RuntimeException ? (RuntimeException) failure : new RuntimeException(failure);
    }
}
