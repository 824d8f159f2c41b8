/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

import android.content.res.Resources;

/** A script compiled from the app's RenderScript source, named by its raw resource. */
public class ScriptC extends Script {
    /**
     * Loads nothing here, unlike RenderScript, which loads the resource's bitcode.
     */
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
        super(rs);
    }
}
