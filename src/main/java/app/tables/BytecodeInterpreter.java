package app.tables;

import com.solvavo.vm.Function;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Stack;

/**
 * An interpreter for the bytecode of Kony VM functions.
 */
public final class BytecodeInterpreter extends AbstractInterpreter implements Serializable
{
    public static final String EMPTY = "";

    /**
     * Construct an interpreter for the specified program and functions.
     * 
     * @param p The program
     * @param functions The functions
     */
    public BytecodeInterpreter(Program p, Hashtable functions)
    {
        super(p, functions);
    }
    /**
     * Construct an interpreter for the specified program.
     * 
     * @param p The program
     */
    public BytecodeInterpreter(Program p)
    {
        super(p);
    }

  /**
   * The execution interface for the Bytecode interpreter.
   *  
   * @param function The function to execute
   * @param frame The calling context
   * @param eventHook true to skip pushing the frame onto the item stack
   * @return the result of the function call, or null if the code ends without returning
   */
  @Override
  public final Object[] execute(Function function, Frame frame,
              boolean eventHook) throws Exception
  {
    // Link the function's data if that has not been done yet.
    Chunk data = (Chunk)function.b041604160416ЖЖ0416Ж0416;
    if (!data.flagged) Linker.link(data);

    // Retrieve references to internal data (for quick access)
    // and push the frame for executing this task.
    int i, pc, op, lhs, rhs, data_size, intData[];
    Scheduler scheduler;
    Stack items;
    intData = data.intData;
    data_size = intData.length;
    Object[] returns;
    scheduler = Scheduler.getInstance();
    items = _vm.getItems();
    int num = 0;
    
    if (!eventHook) items.push(frame);
    
    synchronized (lock)
    {
      lock.notifyAll();
    }
    
    if (!scheduler.isHalted()) scheduler.pushFrame(function, frame);
    
    pc = 0;
    while (frame.pc < data_size)
    {
      try
      {
        // Retrieve the opcode and dispatch on its value.
        i = intData[frame.pc];
        Chunk.sharedNode = data;
        
        if(data.intIndex != null && data.intIndex.length > 0)
            Chunk.poolSize = data.intIndex[frame.pc];
        
        op = Bits.extractBits(i, 0, 6);

        // Track changes of the program location and report
        // the new location to the scheduler.
        if(data.intIndex.length != 0 && op != 22)
        {
            pc = num;
            num = data.intIndex[frame.pc];
            if (scheduler.isReady())
            {
              if (pc != num)
              {
                boolean isAttentive;
                
                if (scheduler.isListening(data.label, num)) isAttentive = true;
                else if (scheduler.busy)                    isAttentive = true;
                // while collecting or rewinding, report only when the stack
                // is no deeper than the cursor
                else if (scheduler.collecting || scheduler.rewinding)
                    isAttentive = scheduler.cursor >=scheduler.getStackDepth();
                else                                        isAttentive = false;
                
                if (isAttentive) scheduler.sendAndWait(data.label, num);
              }
            }
        }
        
        switch(op)
        {
          case 0:
            op0(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32), frame);
            break;
          case 1:
            op1(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 14, 32), frame);
            break;

          case 2:
            op2(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32),
                Bits.extractBits(i, 14, 23), frame);
                lhs = Bits.extractBits(i, 14, 23);
                if (lhs != 0) frame.pc++;
            break;
          case 3:
            op3(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32),
                Bits.extractBits(i, 14, 23), frame);
                break;
          case 4:
            op4(function, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32), frame);
            break;
            
          case 5:
            op5(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 14, 32), frame);
            break;
          case 6:
            op6(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32),
                Bits.extractBits(i, 14, 23), frame);
            break;
          case 7:
            op7(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 14, 32), frame);
            break;
          case 8:
            op8(function, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32), frame);
            break;
            
          case 9:
            op9(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32),
                Bits.extractBits(i, 14, 23), frame);
            break;
          case 10:
            op10(data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 23, 32),
                Bits.extractBits(i, 14, 23), frame);
            break;
          case 11:
            op11(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 12:
            op12(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;

          case 14:
            op14(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 15:
            op15(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 16:
            op16(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 17:
            op17(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 18:
            op18(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 19:
            op19(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 20:
            op20(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32), frame);
            break;
          case 21:
            op21(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;

          case 22:
            op22(data,
                    Bits.extractBits(i, 6, 14),
                    (Bits.extractBits(i, 14, 32) - 131071),  frame);
            break;
          case 23:
            op23(data, Bits.extractBits(i, 6, 14),
                       Bits.extractBits(i, 23, 32),
                       Bits.extractBits(i, 14, 23), frame);
            break;
          case 24:
            op24(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 25:
            op25(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 26:
            op26(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 27:
            op27(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 28:
            op28(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 29:
            returns = op29(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            if (!scheduler.isHalted()) scheduler.popFrame();
            return returns;
            
          case 30:
            lhs = Bits.extractBits(i, 6, 14);
            rhs = Bits.extractBits(i, 23, 32);
            if (!scheduler.isHalted()) scheduler.popFrame();
            return op30(data, lhs, rhs, frame);

          case 31:
            op31(data,
                    Bits.extractBits(i, 6, 14),
                    (Bits.extractBits(i, 14, 32) - 131071),  frame);
            break;
          case 32:
            op32(data,
                    Bits.extractBits(i, 6, 14),
                    (Bits.extractBits(i, 14, 32) - 131071),  frame);
            break;
          case 33:
            op33(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
          case 34:
            // A zero operand means the value follows in the next code word.
            int reg2 = Bits.extractBits(i, 14, 23);
            if(reg2 == 0)
                reg2 = data.intData[frame.pc++];
            op34(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 reg2, frame);
            break;
          case 35:
            op35(data, Bits.extractBits(i, 6, 14), frame);
            break;
          case 36:
            op36(function, data, Bits.extractBits(i, 6, 14),
                Bits.extractBits(i, 14, 32), frame);
            break;
          case 37:
              op37(data, Bits.extractBits(i, 6, 14),
                      Bits.extractBits(i, 23, 32),
                      Bits.extractBits(i, 14, 23), frame);
              break;
          case 13:
            op13(data, Bits.extractBits(i, 6, 14),
                 Bits.extractBits(i, 23, 32),
                 Bits.extractBits(i, 14, 23), frame);
            break;
        }

        // Move to the next instruction in the frame.
        frame.pc++;
      }
      catch (Exception e)
      {
        // Errors are reported to the scheduler and rethrown
        // to the caller.
        if (!scheduler.isHalted())
          scheduler.reportError(e, data.label, num);
        throw e;
      }
    } // pc loop

    // If this function fell out of the end of the code it
    // returned no values.
    return null;
  }
 }
