/*
 * Script-callable image filter. apply reads a filter number and an input image from a parameter
 * map, checks the filter's own parameters, runs the matching BitmapEffects operation and stores
 * the bitmap, which getOutputImage then wraps for the script side. Problems are reported as
 * LuaError codes: 100 for a missing value, 101 for a wrong type or range, and 102 for an unknown
 * filter. The stored result is the only state shared by apply, reset and getOutputImage, so the
 * output reflects the last successful apply or is null.
 */
package app.tables;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public class ImageFilter extends KonyJSObject
{

    /**
     * The switch in apply matches these values as literals, so renumbering a constant here does
     * not change dispatch. The number a script passes as filterName must equal one of 1000 to
     * 1021.
     */
    private static final int FILTER_BRIGHTNESS = 1000;
    private static final int FILTER_REMAP_PIXELS = 1001;
    private static final int FILTER_GAUSSIAN_BLUR = 1002;
    private static final int FILTER_DILATE = 1003;
    private static final int FILTER_EDGE_DETECT = 1004;
    private static final int FILTER_ERODE = 1005;
    private static final int FILTER_COLOR_MATRIX = 1006;
    private static final int FILTER_COLOR_CLAMP = 1007;
    private static final int FILTER_INVERT = 1008;
    private static final int BLEND_ADD = 1009;
    private static final int BLEND_CLEAR = 1010;
    private static final int BLEND_DARKEN = 1011;
    private static final int BLEND_LIGHTEN = 1012;
    private static final int BLEND_MULTIPLY = 1013;
    private static final int BLEND_OVERLAY = 1014;
    private static final int BLEND_SCREEN = 1015;
    private static final int BLEND_SRC_ATOP = 1016;
    private static final int BLEND_SRC_IN = 1017;
    private static final int BLEND_SRC_OUT = 1018;
    private static final int BLEND_SRC_OVER = 1019;
    private static final int BLEND_XOR = 1020;
    private static final int GRAYSCALE = 1021;
    /**
     * Holds the bitmap from the last apply. It is null before any apply, after reset, and when
     * apply threw or got no bitmap back.
     */
    private Bitmap result;

    /**
     * Keeps the native handle in the inherited jsHandle field and sets up nothing else.
     */
    public ImageFilter(long handle)
    {
        jsHandle = handle;
    }

    public void apply(Map map)
    {
        // Cleared first so that an apply which throws leaves getOutputImage returning null rather
        // than an older result.
        result = null;
        // The filter number is read before the image, so an unknown filter is reported as error
        // 102 even when inputImage is also missing.
        int filterId = getFilterId(map);
        // Each filter branch uses this image, so it is checked once here. A missing or non-image
        // inputImage fails before any effect runs.
        Bitmap bitmap = getImageParam(map, "inputImage");
        Bitmap filtered;
        switch(filterId)
        {
        // Any number outside 1000 to 1021, for example 999 or 1022, lands here.
        default:
            throw new LuaError(102, "Error", "Invalid filter name");

        case 1007:
            filtered = applyClamp(bitmap, map);
            break;

        case 1006:
            filtered = applyColorMatrix(bitmap, map);
            break;

        case 1000:
            filtered = applyBrightness(bitmap, map);
            break;

        case 1001:
            filtered = applyRemapPixels(bitmap, map);
            break;

        case 1002:
            filtered = applyGaussianBlur(bitmap, map);
            break;

        case 1003:
            filtered = applyDilate(bitmap, map);
            break;

        case 1004:
            filtered = applyEdgeDetect(bitmap, map);
            break;

        case 1005:
            filtered = applyErode(bitmap, map);
            break;

        case 1009:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.ADD);
            break;

        case 1010:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.CLEAR);
            break;

        case 1011:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.DARKEN);
            break;

        case 1012:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.LIGHTEN);
            break;

        case 1013:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.MULTIPLY);
            break;

        case 1014:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.OVERLAY);
            break;

        case 1008:
            filtered = applyInvert(bitmap);
            break;

        case 1015:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.SCREEN);
            break;

        case 1016:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.SRC_ATOP);
            break;

        case 1017:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.SRC_IN);
            break;

        case 1018:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.SRC_OUT);
            break;

        case 1019:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.SRC_OVER);
            break;

        case 1020:
            filtered = applyBlend(bitmap, map, PorterDuff.Mode.XOR);
            break;

        case 1021:
            filtered = applyGrayscale(bitmap);
            break;
        }
        // A null from an effect leaves result null, as cleared above.
        if(filtered != null)
            result = filtered;
    }

    /**
     * The coerced value is cast to Double and truncated by intValue, so 1006.9 selects 1006, the
     * colour matrix filter. A value that coerces to null is error 102.
     */
    private int getFilterId(Map map)
    {
        Object value = map.get("filterName");
        value = CommonUtil.coerceValue(value, 1);
        if(value == null)
            throw new LuaError(102, "Error", "Invalid filter name");
        else
            return ((Double)value).intValue();
    }

    /**
     * Error 100 means the parameter is absent or nil. Error 101 means it is not a KonyImage or
     * has no bitmap.
     */
    private Bitmap getImageParam(Map map, String s)
    {
        Object value = map.get(s);
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", (new StringBuilder()).append("Parameter ").append(s).append(" required").toString());
        if(!(value instanceof KonyImage))
            throw new LuaError(101, "Error", (new StringBuilder()).append("Invalid type of value for parameter ").append(s).toString());
        Bitmap bitmap = ((KonyImage)value).getBitmap();
        if(bitmap == null)
            throw new LuaError(101, "Error", (new StringBuilder()).append("Invalid parameter ").append(s).toString());
        else
            return bitmap;
    }

    public void reset()
    {
        result = null;
    }

    /**
     * Builds a new script image object from the stored bitmap on every call, and returns null when
     * there is no result.
     */
    public KonyImage getOutputImage()
    {
        if(result != null)
            return (KonyImage)KonyJSVM.createJSObject("kony.image.Image", new Object[] {
                result
            });
        else
            return null;
    }

    /**
     * Requires inputBrightness as a number and passes it as a float to
     * BitmapEffects.blurByFloatRadius with no range check. A value that coerces to null is error
     * 101.
     */
    private Bitmap applyBrightness(Bitmap bitmap, Map map)
    {
        Object value = map.get("inputBrightness");
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", "Parameter inputBrightness required");
        Double number = (Double)CommonUtil.coerceValue(value, 1);
        if(number != null)
            return BitmapEffects.blurByFloatRadius(bitmap, number.floatValue());
        else
            throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
    }

    /**
     * inputRadius is truncated toward zero, so 3.8 passes 3 to remapPixels. No range is enforced
     * here.
     */
    private Bitmap applyRemapPixels(Bitmap bitmap, Map map)
    {
        Object value = map.get("inputRadius");
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        Double number = (Double)CommonUtil.coerceValue(value, 1);
        if(number != null)
            return BitmapEffects.remapPixels(bitmap, number.intValue());
        else
            throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
    }

    private Bitmap applyGaussianBlur(Bitmap bitmap, Map map)
    {
        Object value = map.get("inputRadius");
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        Double number = (Double)CommonUtil.coerceValue(value, 1);
        if(number != null)
        {
            int i = number.intValue();
            // The range is checked after truncation. 25.9 becomes 25 and is accepted, while 0.5
            // becomes 0 and is rejected, as are negatives.
            if(i <= 0 || i > 25)
                throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
            else
                return BitmapEffects.gaussianBlur(bitmap, i);
        } else
        {
            throw new LuaError(101, "Error", "Invalid parameter inputRadius");
        }
    }

    private Bitmap applyDilate(Bitmap bitmap, Map map)
    {
        Object value = map.get("inputRadius");
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        Double number = (Double)CommonUtil.coerceValue(value, 1);
        if(number != null)
        {
            int i = number.intValue();
            // Only radii 1 and 2 pass after truncation, so 2.7 is used as 2 and 3 is rejected.
            if(i == 1 || i == 2)
                return BitmapEffects.dilate(bitmap, i);
            else
                throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
        } else
        {
            throw new LuaError(101, "Error", "Invalid parameter inputRadius");
        }
    }

    private Bitmap applyEdgeDetect(Bitmap bitmap, Map map)
    {
        Object value = map.get("inputRadius");
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        Double number = (Double)CommonUtil.coerceValue(value, 1);
        if(number != null)
        {
            int i = number.intValue();
            // Same rule as dilate: 0.9 truncates to 0 and is rejected.
            if(i == 1 || i == 2)
                return BitmapEffects.edgeDetect(bitmap, i);
            else
                throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
        } else
        {
            throw new LuaError(101, "Error", "Invalid parameter inputRadius");
        }
    }

    private Bitmap applyErode(Bitmap bitmap, Map map)
    {
        Object value = map.get("inputRadius");
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        Double number = (Double)CommonUtil.coerceValue(value, 1);
        if(number != null)
        {
            int i = number.intValue();
            // Same 1-or-2 rule as dilate and edge detection.
            if(i == 1 || i == 2)
                return BitmapEffects.erode(bitmap, i);
            else
                throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
        } else
        {
            throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
        }
    }

    /**
     * The vectors are read in R, G, B, A, bias order, and all five must be valid before any pixel
     * work. The first bad one is the parameter named in the error.
     */
    private Bitmap applyColorMatrix(Bitmap bitmap, Map map)
    {
        return BitmapEffects.applyColorMatrix(bitmap, getFloatVector(map, "inputRVector"),
                getFloatVector(map, "inputGVector"), getFloatVector(map, "inputBVector"),
                getFloatVector(map, "inputAVector"), getFloatVector(map, "inputBiasVector"));
    }

    /**
     * Returns exactly four floats taken from the table's list, and any extra entries are ignored.
     * For example {1, 0, 0, 0, 9} yields [1, 0, 0, 0]. Fewer than four entries is error 100, the
     * same code as a missing parameter.
     */
    private float[] getFloatVector(Map map, String s)
    {
        Object value = map.get(s);
        if(value == null || value == LuaNil.nil)
            throw new LuaError(100, "Error", (new StringBuilder()).append("Parameter ").append(s).append(" required").toString());
        if(!(value instanceof LuaTable))
            throw new LuaError(101, "Error", (new StringBuilder()).append("Invalid value for paramter ").append(s).toString());
        Vector list = ((LuaTable)value).list;
        if(list.size() < 4)
            throw new LuaError(100, "Error", (new StringBuilder()).append("Insufficient values for parameter ").append(s).toString());
        float vector[] = new float[4];
        for(int i = 0; i < 4; i++)
            vector[i] = ((Double)CommonUtil.coerceValue(list.get(i), 1)).floatValue();

        return vector;
    }

    /**
     * Both vectors are fetched before the transform, so a bad inputMaxComponents fails even when
     * the minimum vector is valid. They are passed on as minimum, then maximum.
     */
    private Bitmap applyClamp(Bitmap bitmap, Map map)
    {
        float minComponents[] = getFloatVector(map, "inputMinComponents");
        float maxComponents[] = getFloatVector(map, "inputMaxComponents");
        return BitmapEffects.applyRgbaTransform(bitmap, minComponents, maxComponents);
    }

    /**
     * A fixed matrix with no parameters beyond inputImage. Each colour row takes minus its own
     * channel and the bias adds 255, so under row-times-pixel-plus-bias evaluation a red of 200
     * becomes 55. The alpha row copies alpha.
     */
    private Bitmap applyInvert(Bitmap bitmap)
    {
        return BitmapEffects.applyColorMatrix(bitmap, new float[] {
            -1F, 0.0F, 0.0F, 0.0F
        }, new float[] {
            0.0F, -1F, 0.0F, 0.0F
        }, new float[] {
            0.0F, 0.0F, -1F, 0.0F
        }, new float[] {
            0.0F, 0.0F, 0.0F, 1.0F
        }, new float[] {
            255F, 255F, 255F, 0.0F
        });
    }

    /**
     * The background comes first and the input image second, so swapping them changes results for
     * order-sensitive modes such as SRC_IN or SRC_OUT. inputBackgroundImage gets the same 100 and
     * 101 checks as inputImage.
     */
    private Bitmap applyBlend(Bitmap bitmap, Map map, android.graphics.PorterDuff.Mode mode)
    {
        Bitmap background = getImageParam(map, "inputBackgroundImage");
        return BitmapEffects.composeBitmaps(background, bitmap, mode);
    }

    /**
     * Each colour row adds R, G and B at half weight with no bias, so a pixel (100, 60, 40) gives
     * 100 in every colour channel. Alpha is copied.
     */
    private Bitmap applyGrayscale(Bitmap bitmap)
    {
        return BitmapEffects.applyColorMatrix(bitmap, new float[] {
            0.5F, 0.5F, 0.5F, 0.0F
        }, new float[] {
            0.5F, 0.5F, 0.5F, 0.0F
        }, new float[] {
            0.5F, 0.5F, 0.5F, 0.0F
        }, new float[] {
            0.0F, 0.0F, 0.0F, 1.0F
        }, new float[] {
            0.0F, 0.0F, 0.0F, 0.0F
        });
    }
}
