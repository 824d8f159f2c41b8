/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

import android.content.Context;

/** The context of the scripts: it keeps the application context. */
public class RenderScript {
    private final Context context;

    private RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public final Context getApplicationContext() {
        return context;
    }

    /**
     * Empty here, unlike RenderScript, which tears down its context.
     */
    public void destroy() {
    }
}
