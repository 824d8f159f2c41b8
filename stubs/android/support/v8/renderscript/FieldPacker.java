/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

import java.util.ArrayList;
import java.util.List;

/** The values of a script global, in the order they were added. */
public class FieldPacker {
    private final List<Object> values = new ArrayList<Object>();

    /**
     * len is ignored here, unlike RenderScript, which sizes its buffer by it.
     */
    public FieldPacker(int len) {
    }

    public void reset() {
        values.clear();
    }

    public void addF32(float v) {
        values.add(v);
    }

    public void addF32(Float4 v) {
        values.add(v.x);
        values.add(v.y);
        values.add(v.z);
        values.add(v.w);
    }

    public void addU32(long v) {
        values.add(v & 0xffffffffL);
    }

    List<Object> getValues() {
        return new ArrayList<Object>(values);
    }
}
