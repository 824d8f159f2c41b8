package tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class FunctionRegistry implements Serializable {
    public static Hashtable functionsByName;
    public static Hashtable<Object, String> labels;

    private final Object[] callFunction(
            LuaClosure closure, Function fn, int sourceLine, int sourceLine2, int depth,
            camera cam) throws Exception {
        Object[] callResult;
        Object[] arguments = collectResults(sourceLine, sourceLine2, cam);
        Object[] outputs;
        if (fn.b0416ЖЖ0416Ж0416Ж0416) {
            LuaClosure c = (LuaClosure)fn.b041604160416ЖЖ0416Ж0416;
            int extra = arguments.length - c.level;
            int required = c.limit + extra;
            if (required > cam.values.length) {
                cam.growValues(required);
            }
            cam.resetValues();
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
            LibraryInvoker invoker = (LibraryInvoker)fn.b041604160416ЖЖ0416Ж0416;
            callResult = invoker.invoke(arguments);
        }
        outputs = callResult;
        return outputs;
    }

    public final String describeFunction(LuaClosure closure, Function fn, int sourceLine, int sourceLine2, int depth,
            camera cam) {
        String description;
        ChunkCache.cachedChunk.begin();
        if (fn.b0416ЖЖ0416Ж0416Ж0416) {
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
            LibraryInvoker invoker = (LibraryInvoker)fn.b041604160416ЖЖ0416Ж0416;
            description = new StringBuilder().append(invoker.library.getNameSpace()).append(StringCipher.decodeWord("i", '\u00dd', 'e', '\0')).append(invoker.library.getMethods()[invoker.methodId])
                    .toString();
        }
        ChunkCache.cachedChunk.end();
        return description;
    }

    private final Object[] callWithHooks(LuaClosure closure, Function fn, int sourceLine, int sourceLine2, int depth,
            camera cam) throws Exception {
        Object[] tr;
        Object[] arguments;
        String namestamp = null;
        arguments = collectResults(sourceLine, sourceLine2, cam);
        if (null != ChunkCache.cachedChunk) {
            namestamp = describeFunction(closure, fn, sourceLine, sourceLine2, depth, cam);
            ChunkCache.cachedChunk.record(namestamp, fn.b0416ЖЖ0416Ж0416Ж0416);
        }
        Object[] outputs;
        if (fn.b0416ЖЖ0416Ж0416Ж0416) {
            LuaClosure c = (LuaClosure)fn.b041604160416ЖЖ0416Ж0416;
            camera cam2 = new camera();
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
            tr = execute(fn, cam2, false);
        } else {
            LibraryInvoker invoker = (LibraryInvoker)fn.b041604160416ЖЖ0416Ж0416;
            tr = invoker.invoke(arguments);
        }
        if (null != ChunkCache.cachedChunk) {
            ChunkCache.cachedChunk.finish(namestamp);
        }
        outputs = tr;
        return outputs;
    }

    // Replaces the slots that still point into this frame, from the given level up to the mark,
    // with closed slots holding the current values.
    private void closeUpvalues(LuaClosure closure, camera cam, int level) {
        Function[] functions = new Function[cam.pending.size()];
        cam.pending.copyInto(functions);
        for (int lvl = level; lvl <= cam.mark; ++lvl) {
            Slot slot2 = new Slot();
            for (int j = 0; j < functions.length; ++j) {
                Slot[] arr = functions[j].bЖЖЖ0416Ж0416Ж0416;
                if (arr == null) continue;
                int ix = 0;
                while (ix < arr.length) {
                    Slot slot = arr[ix];
                    if (slot.frame == cam && slot.state == lvl) {
                        slot2.value = cam.values[slot.state];
                        slot2.state = -99;
                        functions[j].bЖЖЖ0416Ж0416Ж0416[ix] = slot2;
                        slot.frame = null;
                    }
                    ++ix;
                }
            }
        }
        cam.pending.removeAllElements();
    }
}
