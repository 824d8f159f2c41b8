/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

/** A Gaussian blur of U8_4 cells, radius 0 to 25. */
public final class ScriptIntrinsicBlur extends ScriptIntrinsic {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        if (!e.isCompatible(Element.U8_4(rs))) {
            throw new RSRuntimeException("Unsuported element type.");
        }
        return new ScriptIntrinsicBlur(rs);
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation aout) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        Allocation pass = Allocation.createTyped(mRS, input.getType());
        // horizontal pass, then vertical
        blurPass(input, pass, weights, r, true);
        blurPass(pass, aout, weights, r, false);
    }

    private static void blurPass(Allocation in, Allocation out, float[] weights, int r, boolean horizontal) {
        int w = in.getType().getX();
        int h = Math.max(in.getType().getY(), 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int p = horizontal ? at(in, x + k, y) : at(in, x, y + k);
                    float c = weights[k + r];
                    a += c * (p >>> 24);
                    red += c * ((p >> 16) & 0xff);
                    g += c * ((p >> 8) & 0xff);
                    b += c * (p & 0xff);
                }
                out.data[y * w + x] = (clamp(a) << 24) | (clamp(red) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
    }
}
