/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

/** The base of the built-in kernels, which the stand-in runs on the CPU. */
public abstract class ScriptIntrinsic extends Script {
    ScriptIntrinsic(RenderScript rs) {
        super(rs);
    }

    /** The cell at (x, y), clamped to the edges. */
    static int at(Allocation a, int x, int y) {
        int w = a.getType().getX();
        int h = Math.max(a.getType().getY(), 1);
        x = x < 0 ? 0 : x >= w ? w - 1 : x;
        y = y < 0 ? 0 : y >= h ? h - 1 : y;
        return a.data[y * w + x];
    }

    static int clamp(float v) {
        int i = (int) (v + 0.5f);
        return i < 0 ? 0 : i > 255 ? 255 : i;
    }

    /** Convolves the U8_4 cells of in with the square matrix coeffs (side n) into out. */
    static void convolve(Allocation in, Allocation out, float[] coeffs, int n) {
        int w = in.getType().getX();
        int h = Math.max(in.getType().getY(), 1);
        int r = n / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int j = 0; j < n; j++) {
                    for (int i = 0; i < n; i++) {
                        float c = coeffs[j * n + i];
                        int p = at(in, x + i - r, y + j - r);
                        a += c * (p >>> 24);
                        red += c * ((p >> 16) & 0xff);
                        g += c * ((p >> 8) & 0xff);
                        b += c * (p & 0xff);
                    }
                }
                out.data[y * w + x] = (clamp(a) << 24) | (clamp(red) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
    }
}
