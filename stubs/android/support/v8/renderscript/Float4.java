/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

public class Float4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public Float4() {
    }

    public Float4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
