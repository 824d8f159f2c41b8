/*
 * Runs a function's compiled code one int instruction word at a time, using frame.index as the
 * position in the body's intData array and advancing it by one after each instruction. Each word
 * is split into an opcode and operand fields, which go with the body node and the CallFrame to a
 * helper method for that opcode. Alongside dispatch, the loop maps each instruction to a location
 * through intIndex and, when the location changes, lets the DebugClient singleton decide whether
 * to block there. A scheduler frame is pushed on entry and popped by the two returning opcodes,
 * and errors are reported to the scheduler and rethrown.
 */
package app.tables;

import com.solvavo.vm.Function;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Stack;

import tables.camera;

/**
 * An interpreter for the bytecode of Kony VM functions.
 */
public final class BytecodeInterpreter extends Interpreter implements Serializable
{
    public static final String EMPTY = "";

    /**
     * Construct an interpreter for the specified program and functions.
     * 
     * @param p The program
     * @param functions The functions
     */
    public BytecodeInterpreter(ExecutionContext p, Hashtable functions)
    {
        super(p, functions);
    }
    /**
     * Construct an interpreter for the specified program.
     * 
     * @param p The program
     */
    public BytecodeInterpreter(ExecutionContext p)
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
  public final Object[] execute(Function function, CallFrame frame,
              boolean eventHook) throws Exception
  {
    // The loader gives each function with its data in place.
    Node data = (Node)function.body;

    // Retrieve references to internal data (for quick access)
    // and push the frame for executing this task.
    int i, pc, op, lhs, rhs, data_size, intData[];
    DebugClient scheduler;
    Stack items;
    // The loop runs while frame.index is below data_size, so execution starts wherever the frame's
    // index already points.
    intData = data.intData;
    data_size = intData.length;
    Object[] returns;
    scheduler = DebugClient.getInstance();
    items = context.getItems();
    // num holds the current location and pc the previous one, so a first instruction mapped to a
    // nonzero location counts as a change.
    int num = 0;
    
    // With eventHook true the caller's frame is used without being pushed onto the context's item
    // stack.
    if (!eventHook) items.push(frame);
    
    // Wakes any threads waiting on the inherited lock once the frame is in place.
    synchronized (lock)
    {
      lock.notifyAll();
    }
    
    // This push is matched by popFrame in opcodes 29 and 30 under the same not-halted test.
    if (!scheduler.isHalted()) scheduler.pushFrame(function, frame);
    
    pc = 0;
    while (frame.index < data_size)
    {
      try
      {
        // Retrieve the opcode and dispatch on its value.
        i = intData[frame.index];
        // This static field is set again before every instruction, so the next instruction sees
        // this function's node even if something an instruction ran has changed it.
        Node.sharedNode = data;
        
        // poolSize takes the location of the current instruction only when a location table
        // exists.
        if(data.intIndex != null && data.intIndex.length > 0)
            Node.poolSize = data.intIndex[frame.index];
        
        // Fields are taken at bits 0–6 for the opcode, 6–14 for the first operand, and 23–32 and
        // 14–23 for the other two, or 14–32 for a single wide operand.
        op = camera.extractBits(i, 0, 6);

        // Track changes of the program location and report
        // the new location to the scheduler.
        if(data.intIndex.length != 0 && op != 22)
        {
            pc = num;
            num = data.intIndex[frame.index];
            if (scheduler.isReady())
            {
              // For example, with num at 5, an instruction mapped to 5 sends nothing, while one
              // mapped to 6 sets pc to 5 and num to 6 and may report.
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
                
                // Reports the function label and new location, and calls sendAndWait, which may
                // hold this thread.
                if (isAttentive) scheduler.sendAndWait(data.label, num);
              }
            }
        }
        
        // An opcode with no case here does nothing except advance frame.index.
        switch(op)
        {
          case 0:
            // Only the 6–14 and 23–32 fields are passed, and the 14–23 field is ignored.
            moveRegister(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32), frame);
            break;
          case 1:
            // The second operand is the wide 14–32 field.
            loadConstant(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 14, 32), frame);
            break;

          case 2:
            storeBoolean(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32),
                camera.extractBits(i, 14, 23), frame);
                // A nonzero 14–23 field adds one to the index, so with the loop's own increment
                // the next word is skipped.
                lhs = camera.extractBits(i, 14, 23);
                if (lhs != 0) frame.index++;
            break;
          case 3:
            setNilRange(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32),
                camera.extractBits(i, 14, 23), frame);
                break;
          case 4:
            // Upvalue access takes the Function itself instead of its body node, as closure
            // creation in opcode 36 does.
            getUpvalue(function, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32), frame);
            break;
            
          case 5:
            getGlobal(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 14, 32), frame);
            break;
          case 6:
            getTable(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32),
                camera.extractBits(i, 14, 23), frame);
            break;
          case 7:
            setGlobal(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 14, 32), frame);
            break;
          case 8:
            setUpvalue(function, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32), frame);
            break;
            
          case 9:
            setTable(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32),
                camera.extractBits(i, 14, 23), frame);
            break;
          case 10:
            newTable(data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 23, 32),
                camera.extractBits(i, 14, 23), frame);
            break;
          case 11:
            loadSelf(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 12:
            add(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;

          case 14:
            multiply(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 15:
            divide(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 16:
            modulo(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 17:
            power(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 18:
            negate(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 19:
            logicalNot(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 20:
            length(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32), frame);
            break;
          case 21:
            concat(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;

          case 22:
            // The signed offset is the wide field minus 131071, so a field value of 131071 gives 0
            // and 131073 gives +2.
            jump(data,
                    camera.extractBits(i, 6, 14),
                    (camera.extractBits(i, 14, 32) - 131071),  frame);
            break;
          case 23:
            equal(data, camera.extractBits(i, 6, 14),
                       camera.extractBits(i, 23, 32),
                       camera.extractBits(i, 14, 23), frame);
            break;
          case 24:
            jumpIfLess(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 25:
            jumpIfLessOrEqual(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 26:
            skipUnlessTruthy(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 27:
            moveIfTruthy(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 28:
            call(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 29:
            // A tail call ends this execution; its results become this function's results.
            returns = tailCall(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            if (!scheduler.isHalted()) scheduler.popFrame();
            return returns;
            
          case 30:
            lhs = camera.extractBits(i, 6, 14);
            rhs = camera.extractBits(i, 23, 32);
            // Operands are read before popFrame so the scheduler frame is gone before the values
            // are built and returned.
            if (!scheduler.isHalted()) scheduler.popFrame();
            return returnValues(data, lhs, rhs, frame);

          case 31:
            // Loop control uses the same offset arithmetic as the jump in opcode 22.
            forLoop(data,
                    camera.extractBits(i, 6, 14),
                    (camera.extractBits(i, 14, 32) - 131071),  frame);
            break;
          case 32:
            forPrep(data,
                    camera.extractBits(i, 6, 14),
                    (camera.extractBits(i, 14, 32) - 131071),  frame);
            break;
          case 33:
            forLoopStep(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
          case 34:
            // A zero operand means the value follows in the next code word.
            int reg2 = camera.extractBits(i, 14, 23);
            if(reg2 == 0)
                reg2 = data.intData[++frame.index];
            setList(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 reg2, frame);
            break;
          case 35:
            // Only the first operand field is used.
            close(data, camera.extractBits(i, 6, 14), frame);
            break;
          case 36:
            // The wide 14–32 field is the second operand, and the enclosing Function is passed
            // along with its body.
            newClosure(function, data, camera.extractBits(i, 6, 14),
                camera.extractBits(i, 14, 32), frame);
            break;
          case 37:
              loadVarargs(data, camera.extractBits(i, 6, 14),
                      camera.extractBits(i, 23, 32),
                      camera.extractBits(i, 14, 23), frame);
              break;
          // Case order in a switch has no effect, so this opcode is reached like any other.
          case 13:
            subtract(data, camera.extractBits(i, 6, 14),
                 camera.extractBits(i, 23, 32),
                 camera.extractBits(i, 14, 23), frame);
            break;
        }

        // Move to the next instruction in the frame.
        frame.index++;
      }
      catch (Exception e)
      {
        // Errors are reported to the scheduler and rethrown
        // to the caller.
        if (!scheduler.isHalted())
          scheduler.reportError(e, data.label, num);
        // The same exception object is rethrown, after the scheduler has seen it with the last
        // location recorded in num.
        throw e;
      }
    } // pc loop

    // If this function fell out of the end of the code it
    // returned no values.
    return null;
  }
 }
