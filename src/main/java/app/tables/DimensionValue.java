/*
 * Holds a dimension given as a number or as a string with a unit suffix, plus a kind code, a
 * secondary value and an offset. The constructors taking a float offset run parseValue, which
 * fills numericValue and unitType from the input. The constructors taking a boolean skip parsing,
 * leave numericValue at 0 and unitType unspecified, and store null in place of null-like Lua and
 * JS values. Unit codes are public static fields filled in by the static initializer.
 */
package app.tables;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public class DimensionValue
{
    public static int UNIT_DP = 0;
    public static int UNIT_PERCENT = 0;
    public static int UNIT_PX = 0;
    public static int UNIT_UNKNOWN = 0;
    public static int UNIT_UNSPECIFIED = 0;
    public static int UNIT_UPS = 0;
    public int kind;
    public float numericValue;
    public float offset;
    public Object secondaryValue;
    public int unitType;
    public Object value;
    
    static {
        DimensionValue.UNIT_UNSPECIFIED = 0;
        DimensionValue.UNIT_UPS = 1;
        DimensionValue.UNIT_DP = 2;
        DimensionValue.UNIT_PERCENT = 3;
        DimensionValue.UNIT_PX = 4;
        DimensionValue.UNIT_UNKNOWN = 255;
    }
    
    public DimensionValue(final int kind, final Object o, final Object o2) {
        this(kind, o, o2, 0.0f);
    }
    
    public DimensionValue(final int kind, final Object o, final Object secondaryValue, final float offset) {
        // NaN is set first because parseValue writes numericValue only when it gets a number, so
        // an unparsable or null-like input leaves it NaN. The raw input, not a normalized one, is
        // then kept in value.
        this.numericValue = Float.NaN;
        this.parseValue(o);
        this.value = o;
        this.secondaryValue = secondaryValue;
        this.kind = kind;
        this.offset = offset;
    }
    
    public DimensionValue(final int kind, final Object value, final Object secondaryValue, final boolean b) {
        this(kind, value, secondaryValue, b, 0.0f);
    }
    
    public DimensionValue(final int kind, final Object value, final Object secondaryValue, final boolean b, final float offset) {
        this.numericValue = 0.0f;
        this.unitType = DimensionValue.UNIT_UNSPECIFIED;
        if (value != null && value != LuaNil.nil && value != JSNull.jsNull && value != JSUndefined.jsUndefined) {
            this.value = value;
        }
        else {
            this.value = null;
        }
        this.secondaryValue = secondaryValue;
        this.kind = kind;
        this.offset = offset;
    }
    
    /**
     * Classifies the input by type. A Double, Float or Integer becomes numericValue with no unit,
     * and a WidgetTransform becomes 0. Anything else is cast to String, lower-cased and matched
     * against the word ups, then the suffixes dp, % and px, before falling back to coercing the
     * whole string.
     */
    private void parseValue(final Object o) {
        if (o == null || o == LuaNil.nil || o == JSNull.jsNull || o == JSUndefined.jsUndefined) {
            this.unitType = DimensionValue.UNIT_UNSPECIFIED;
            return;
        }
        if (o instanceof Double) {
            // One specific Double value is skipped here, leaving numericValue untouched.
            if (((Double)o).doubleValue() != 9.221120237041091E18) {
                this.numericValue = ((Double)CommonUtil.coerceValue(o, 1)).floatValue();
            }
            this.unitType = DimensionValue.UNIT_UNSPECIFIED;
            return;
        }
        if (o instanceof Float) {
            this.numericValue = (Float)o;
            this.unitType = DimensionValue.UNIT_UNSPECIFIED;
            return;
        }
        if (o instanceof Integer) {
            this.numericValue = ((Integer)o).floatValue();
            this.unitType = DimensionValue.UNIT_UNSPECIFIED;
            return;
        }
        if (o instanceof WidgetTransform) {
            this.numericValue = 0.0f;
            this.unitType = DimensionValue.UNIT_UNSPECIFIED;
            return;
        }
        final String lowerCase = ((String)o).toLowerCase();
        if (lowerCase.equalsIgnoreCase("UPS")) {
            this.unitType = DimensionValue.UNIT_UPS;
            return;
        }
        // For "12.5DP" the lower-cased text is "12.5dp", and the last two characters are cut so
        // that "12.5" is coerced and read as a Double. A null coercion result keeps the previous
        // numericValue, but the unit is still set.
        if (lowerCase.endsWith("dp")) {
            Object n = null;
            final Object n2 = CommonUtil.coerceValue(lowerCase.substring(0, lowerCase.length() - 2), 1);
            if (n2 != null) {
                this.numericValue = ((Double)n2).floatValue();
            }
            this.unitType = DimensionValue.UNIT_DP;
            return;
        }
        if (lowerCase.endsWith("%")) {
            Object n3 = null;
            final Object n4 = CommonUtil.coerceValue(lowerCase.substring(0, lowerCase.length() - 1), 1);
            if (n4 != null) {
                this.numericValue = ((Double)n4).floatValue();
            }
            this.unitType = DimensionValue.UNIT_PERCENT;
            return;
        }
        if (lowerCase.endsWith("px")) {
            Object n5 = null;
            final Object n6 = CommonUtil.coerceValue(lowerCase.substring(0, lowerCase.length() - 2), 1);
            if (n6 != null) {
                this.numericValue = ((Double)n6).floatValue();
            }
            this.unitType = DimensionValue.UNIT_PX;
            return;
        }
        // With no recognised suffix, the whole string is coerced as a number and the unit stays
        // unspecified.
        Object n7 = null;
        final Object n8 = CommonUtil.coerceValue(lowerCase, 1);
        if (n8 != null) {
            this.numericValue = ((Double)n8).floatValue();
        }
        this.unitType = DimensionValue.UNIT_UNSPECIFIED;
    }
}
