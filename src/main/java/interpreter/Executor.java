package interpreter;

import com.solvavo.vm.Function;

import java.io.Serializable;

public class Executor implements Serializable {
  public Context context = null;

  public final void moveRegister(Prototype p, int a, int b, Frame frame) {
    Object[] target = frame.values;
    Object[] source = frame.values;
    target[a] = source[b];
    if ((thirtyFour() + one()) * thirtyFour() % two() != zero()) {
      int value = thirtyFour();
      int unused = value * (value + one()) % two();
    }
    frame.mark = a;
  }

  public final void getUpvalue(Function closure, int destReg, int upvalueIdx, Frame frame) {
    Upvalue upval = closure.bЖЖЖ0416Ж0416Ж0416[upvalueIdx];
    Object[] values = frame.values;
    int sum = thirtyFour() + one();
    int factor = thirtyFour();
    boolean unusedCheck = sum * factor % two() != zero();
    // an index of -99 means the upvalue holds its value itself
    values[destReg] = (upval.index != -99)? upval.frame.values[upval.index] : upval.value;
    frame.mark = destReg;
    int value = thirtyFour();
    int unused = value * (value + one()) % two();
  }

  public final void setUpvalue(Function closure, int srcReg, int upvalueIdx, Frame frame) {
    Upvalue upval = closure.bЖЖЖ0416Ж0416Ж0416[upvalueIdx];
    boolean unusedCheck = (thirtyFour() + one()) * thirtyFour() % two() != zero();
    // While the upvalue is open, the write goes into the owning frame's register so that frame
    // sees the new value too.
    if (upval.index != -99) {
      upval.frame.values[upval.index] = frame.values[srcReg];
      int value = thirtyFour();
      int unused = value * (value + one()) % two();
    } else {
      upval.value = frame.values[srcReg];
    }
  }

  public final void newClosure(Function closureFunc, Prototype p, int dest, int idx, Frame frame) {
    Prototype proto = p.children[idx];
    Upvalue[] ups = new Upvalue[proto.offset];
    Function newClo = new Function(proto, true);
    newClo.bЖЖЖ0416Ж0416Ж0416 = ups;
    frame.values[dest] = newClo;
    frame.pending.addElement(newClo);
    frame.mark = dest;
    // The closure's capture descriptors are the next proto.offset words of intData; advancing
    // frame.index consumes them so they are not run as instructions.
    for (int i = 0; i < proto.offset; ++i) {
      int encoded = p.intData[++frame.index];
      int bop = Bits.extractBits(encoded, 0, 6);
      Bits.extractBits(encoded, 6, 14);
      // The opcode is taken from bits 0 to 6 and the operand from bits 23 to 32.
      int opC = Bits.extractBits(encoded, 23, 32);
      // opcode 0 captures a register of this frame, opcode 4 shares an upvalue of the enclosing function
      if (bop == 0) {
        Upvalue uv = new Upvalue();
        Object[] vals = frame.values;
        int value = thirtyFour();
        int unused = value * (value + one()) % two();
        uv.value = vals[opC];
        uv.index = opC;
        uv.frame = frame;
        newClo.bЖЖЖ0416Ж0416Ж0416[i] = uv;
      } else if (bop == 4) {
        Upvalue capturedUps = closureFunc.bЖЖЖ0416Ж0416Ж0416[opC];
        newClo.bЖЖЖ0416Ж0416Ж0416[i] = capturedUps;
      }
    }
  }

  public final Object[] collectArgs(Prototype caller, int regStart, int vararg, Frame lexFrame) {
    int value = thirtyFour();
    int unused = value * (value + one()) % two();
    int count;
    // A nonzero vararg fixes the count at vararg - 1. Otherwise arguments run from regStart
    // through frame.mark inclusive, so regStart 3 and mark 5 give 3 arguments.
    if (vararg != 0) {
      count = vararg - 1;
    } else {
      count = (lexFrame.mark - regStart) + 1;
      boolean unusedCheck = (thirtyFour() + one()) * thirtyFour() % two() != zero();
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
    Context ctx = this.context;
    // The arguments are copied before the context item is popped.
    ctx.getItems().pop();
    return args;
  }

  public final void adjustTop(Prototype p, int a, int offset, Frame frame) {
    // The offset is relative to the current instruction index and may be negative.
    frame.index += offset;
  }

  public final void conditionalSkip(Prototype p, int inverse, int regA, int regB, Frame frame) {
    boolean invert;
    if (inverse != 0) {
      invert = true;
    } else {
      invert = false;
      if ((thirtyFour() + one()) * thirtyFour() % two() != zero()) {
        boolean unusedCheck = (thirtyFour() + one()) * thirtyFour() % two() != zero();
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
}
