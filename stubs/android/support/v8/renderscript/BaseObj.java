/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

/** The base of the objects that a RenderScript context makes. */
public class BaseObj {
    final RenderScript mRS;

    BaseObj(RenderScript rs) {
        mRS = rs;
    }

    /**
     * Empty here, unlike RenderScript, which frees the object.
     */
    public void destroy() {
    }
}
