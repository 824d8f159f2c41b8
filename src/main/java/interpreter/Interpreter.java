package interpreter;

import com.solvavo.vm.Function;

import java.io.Serializable;
import java.util.Stack;

// Runs decoded instructions against a call frame.
public class Interpreter implements Serializable {
    /**
     * Must be set before execute is called, since execute dereferences it without a check.
     */
    public ExecutionContext context = null;
    /**
     * Static, so every Interpreter instance synchronizes on the same object.
     */
    public static Object lock;

    /**
     * Executes func's instructions from frame.index until a call opcode returns or the index
     * passes the end. When isResume is false, the frame is pushed onto the context stack first.
     */
    public Object[] execute(Function func, CallFrame frame, boolean isResume) throws Exception {
        // The function's field must hold a Prototype; any other type throws ClassCastException.
        Prototype proto = (Prototype) func.b041604160416ЖЖ0416Ж0416;
        // The body is loaded lazily and must be in place before intData is read below.
        if (!proto.flagged) {
            Loader.loadPrototypeBody(proto);
        }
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
            Prototype.sharedNode = proto;
            // When intIndex is null or empty, poolSize keeps whatever value an earlier instruction
            // or function left in it.
            if (proto.intIndex != null && proto.intIndex.length > 0) {
                Prototype.poolSize = proto.intIndex[frame.index];
            }
            // Opcode in bits 0-6, A in 6-14, B in 14-23, C in 23-32; the wide operand spans 14-32
            // and is biased by 131071 where it is signed.
            switch (Bits.extractBits(rawInstruction, 0, 6)) {
                case 0:
                    // Cases 0, 4, 8 and 20 use only A and C; bits 14-23 are not read for them.
                    moveRegister(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 1: {
                    int a = Bits.extractBits(rawInstruction, 6, 14);
                    // Cases 1, 5, 7 and 36 pass the wide operand unbiased, so it is never
                    // negative.
                    int b = Bits.extractBits(rawInstruction, 14, 32);
                    loadVarargs(proto, a, b, frame);
                    break;
                }
                case 2: {
                    int a = Bits.extractBits(rawInstruction, 6, 14);
                    int b = Bits.extractBits(rawInstruction, 14, 23);
                    storeBoolean(proto, a,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b, frame);
                    // A nonzero B skips the following instruction word. That word is passed over
                    // by this increment plus the one at the bottom of the loop.
                    if (b != 0) {
                        frame.index++;
                    }
                    break;
                }
                case 3: {
                    int a4 = Bits.extractBits(rawInstruction, 6, 14);
                    int b4 = Bits.extractBits(rawInstruction, 14, 23);
                    jumpIfNotEqual(proto, a4,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b4, frame);
                    break;
                }
                case 4:
                    // Upvalue access receives the Function itself, not its Prototype.
                    getUpvalue(func,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 5:
                    getGlobal(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 14, 32),
                            frame);
                    break;
                case 6: {
                    int a5 = Bits.extractBits(rawInstruction, 6, 14);
                    int b5 = Bits.extractBits(rawInstruction, 14, 23);
                    getTable2(proto, a5,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b5, frame);
                    break;
                }
                case 7:
                    setGlobal(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 14, 32),
                            frame);
                    break;
                case 8:
                    setUpvalue(func,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 9: {
                    int a6 = Bits.extractBits(rawInstruction, 6, 14);
                    int b6 = Bits.extractBits(rawInstruction, 14, 23);
                    concatRange(proto, a6,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b6, frame);
                    break;
                }
                case 10: {
                    int a7 = Bits.extractBits(rawInstruction, 6, 14);
                    int b7 = Bits.extractBits(rawInstruction, 14, 23);
                    newTable(proto, a7,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b7, frame);
                    break;
                }
                case 11: {
                    int a8 = Bits.extractBits(rawInstruction, 6, 14);
                    int b8 = Bits.extractBits(rawInstruction, 14, 23);
                    getTable(proto, a8,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b8, frame);
                    break;
                }
                case 12: {
                    int a9 = Bits.extractBits(rawInstruction, 6, 14);
                    int b9 = Bits.extractBits(rawInstruction, 14, 23);
                    add(proto, a9,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b9, frame);
                    break;
                }
                case 13: {
                    int a10 = Bits.extractBits(rawInstruction, 6, 14);
                    int b10 = Bits.extractBits(rawInstruction, 14, 23);
                    bitShift(proto, a10,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b10, frame);
                    break;
                }
                case 14: {
                    int a11 = Bits.extractBits(rawInstruction, 6, 14);
                    int b11 = Bits.extractBits(rawInstruction, 14, 23);
                    multiply(proto, a11,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b11, frame);
                    break;
                }
                case 15: {
                    int a12 = Bits.extractBits(rawInstruction, 6, 14);
                    int b12 = Bits.extractBits(rawInstruction, 14, 23);
                    divide(proto, a12,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b12, frame);
                    break;
                }
                case 16: {
                    int a13 = Bits.extractBits(rawInstruction, 6, 14);
                    int b13 = Bits.extractBits(rawInstruction, 14, 23);
                    modulo(proto, a13,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b13, frame);
                    break;
                }
                case 17: {
                    int a14 = Bits.extractBits(rawInstruction, 6, 14);
                    int b14 = Bits.extractBits(rawInstruction, 14, 23);
                    bitwiseAnd(proto, a14,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b14, frame);
                    break;
                }
                case 18: {
                    int a15 = Bits.extractBits(rawInstruction, 6, 14);
                    int b15 = Bits.extractBits(rawInstruction, 14, 23);
                    negate(proto, a15,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b15, frame);
                    break;
                }
                case 19: {
                    int a16 = Bits.extractBits(rawInstruction, 6, 14);
                    int b16 = Bits.extractBits(rawInstruction, 14, 23);
                    toBoolean(proto, a16,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b16, frame);
                    break;
                }
                case 20:
                    collectArgs(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 23, 32),
                            frame);
                    break;
                case 21: {
                    int a17 = Bits.extractBits(rawInstruction, 6, 14);
                    int b17 = Bits.extractBits(rawInstruction, 14, 23);
                    storeResult(proto, a17,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b17, frame);
                    break;
                }
                case 22:
                    loadConstant(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 14, 32) - 131071,
                            frame);
                    break;
                case 23: {
                    int a18 = Bits.extractBits(rawInstruction, 6, 14);
                    int b18 = Bits.extractBits(rawInstruction, 14, 23);
                    concat(proto, a18,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b18, frame);
                    break;
                }
                case 24: {
                    int a19 = Bits.extractBits(rawInstruction, 6, 14);
                    int b19 = Bits.extractBits(rawInstruction, 14, 23);
                    subtract(proto, a19,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b19, frame);
                    break;
                }
                case 25: {
                    int a20 = Bits.extractBits(rawInstruction, 6, 14);
                    int b20 = Bits.extractBits(rawInstruction, 14, 23);
                    power(proto, a20,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b20, frame);
                    break;
                }
                case 26: {
                    int a21 = Bits.extractBits(rawInstruction, 6, 14);
                    int b21 = Bits.extractBits(rawInstruction, 14, 23);
                    call2(proto, a21,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b21, frame);
                    break;
                }
                case 27: {
                    int a22 = Bits.extractBits(rawInstruction, 6, 14);
                    int b22 = Bits.extractBits(rawInstruction, 14, 23);
                    jumpIfLess(proto, a22,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b22, frame);
                    break;
                }
                case 28: {
                    int a23 = Bits.extractBits(rawInstruction, 6, 14);
                    int b23 = Bits.extractBits(rawInstruction, 14, 23);
                    addAndBranch(proto, a23,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b23, frame);
                    break;
                }
                case 29: {
                    int a24 = Bits.extractBits(rawInstruction, 6, 14);
                    int b24 = Bits.extractBits(rawInstruction, 14, 23);
                    // Returns straight out of execute and skips the increment at the bottom of the
                    // loop. Unless the called method moves it, frame.index still points at this
                    // instruction afterwards.
                    return callAndStoreResults(proto, a24,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b24, frame);
                }
                case 30:
                    // Same early return as case 29: the loop ends here and frame.index is not
                    // advanced.
                    return call(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 23, 32),
                            frame);
                case 31:
                    setNilRange(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 14, 32) - 131071,
                            frame);
                    break;
                case 32:
                    setTable(proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 14, 32) - 131071,
                            frame);
                    break;
                case 33: {
                    int a2 = Bits.extractBits(rawInstruction, 6, 14);
                    int b2 = Bits.extractBits(rawInstruction, 14, 23);
                    testValue(proto, a2,
                            Bits.extractBits(rawInstruction, 23, 32),
                            b2, frame);
                    break;
                }
                case 34: {
                    int a3 = Bits.extractBits(rawInstruction, 6, 14);
                    int b3 = Bits.extractBits(rawInstruction, 14, 23);
                    int c4 = Bits.extractBits(rawInstruction, 23, 32);
                    // A zero B operand means the real value is stored in the next instruction word.
                    if (b3 == 0) {
                        b3 = proto.intData[frame.index++];
                    }
                    conditionalSkip(proto, a3, c4, b3, frame);
                    break;
                }
                case 35:
                    copyVarargs(proto, Bits.extractBits(rawInstruction, 6, 14), frame);
                    break;
                case 36:
                    newClosure(func, proto,
                            Bits.extractBits(rawInstruction, 6, 14),
                            Bits.extractBits(rawInstruction, 14, 32),
                            frame);
                    break;
                case 37: {
                    int a25 = Bits.extractBits(rawInstruction, 6, 14);
                    int b25 = Bits.extractBits(rawInstruction, 14, 23);
                    jumpIfLessOrEqual(proto, a25,
                            Bits.extractBits(rawInstruction, 23, 32),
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
}
