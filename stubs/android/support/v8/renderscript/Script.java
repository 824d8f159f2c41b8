/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

import java.util.HashMap;
import java.util.Map;

/**
 * A script: its globals by slot, and its kernels. A compiled script's kernel (bitcode) cannot run
 * here: a launch copies the input cells to the output when their elements match, and leaves the
 * output as it is otherwise.
 */
public class Script extends BaseObj {
    /** The script's globals, by slot. */
    protected final Map<Integer, Object> vars = new HashMap<Integer, Object>();

    Script(RenderScript rs) {
        super(rs);
    }

    public static final class LaunchOptions {
    }

    public static final class FieldID {
        final int slot;

        FieldID(int slot) {
            this.slot = slot;
        }
    }

    public static final class KernelID {
        final int slot;
        final int sig;

        KernelID(int slot, int sig) {
            this.slot = slot;
            this.sig = sig;
        }
    }

    public void setVar(int index, float v) {
        vars.put(index, v);
    }

    public void setVar(int index, int v) {
        vars.put(index, v);
    }

    public void setVar(int index, long v) {
        vars.put(index, v);
    }

    public void setVar(int index, BaseObj o) {
        vars.put(index, o);
    }

    public void setVar(int index, FieldPacker v) {
        vars.put(index, v.getValues());
    }

    /**
     * Element and dims are ignored here, unlike RenderScript, which uses them to shape the global.
     */
    public void setVar(int index, FieldPacker v, Element e, int[] dims) {
        vars.put(index, v.getValues());
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID(slot);
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID(slot, sig);
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v) {
        forEach(slot, ain, aout, v, null);
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        if (ain != null && aout != null && ain.getType().getElement().isCompatible(aout.getType().getElement())) {
            System.arraycopy(ain.data, 0, aout.data, 0, Math.min(ain.data.length, aout.data.length));
        }
    }
}
