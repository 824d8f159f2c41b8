package app.tables;

import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

/**
 * A skin given as a table of style properties (ThemeManager.resolveStyle turns it into a
 * CellStyle), and the parsing of the colours and style values that skins and themes hold.
 */
public class ColorParser extends LuaTable {

    /** A new style with each property of this table's hash part put in, as a theme's are. */
    public CellStyle toCellStyle() {
        CellStyle cell = new CellStyle();
        // Only the hash part is read; list entries and keys that are not strings are skipped.
        Enumeration keys = map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key instanceof String) {
                putStyleValue((String) key, map.get(key), cell);
            }
        }
        return cell;
    }

    /**
     * A colour written as eight hex digits, alpha first ("FF0000FF" is opaque blue), as the
     * Android colour int; null for any other value.
     */
    public static Integer parseColor(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String text = ((String) value).trim();
        // Only the eight-digit form is taken; a six-digit colour or one with a prefix gives null.
        if (text.length() != 8) {
            return null;
        }
        try {
            // Parsed as a long so a value with the top bit set fits, then cut to int: "FF0000FF"
            // is 4278190335, which becomes -16776961.
            return Integer.valueOf((int) Long.parseLong(text, 16));
        } catch (NumberFormatException e) {
            // Characters that are not hex digits give null, not an exception.
            return null;
        }
    }

    /**
     * Sets the style property named by the key (the CellStyle field's name in snake case, and
     * "background_image" for the background image) from a theme or skin value: colours are
     * colour strings, sizes and counts are numbers (Double), names are strings, underline is a
     * boolean. A key that names no property, or a value of another type, changes nothing.
     */
    public static void putStyleValue(String key, Object value, CellStyle style) {
        // These four name keys are checked before the colours, so their values never go through
        // parseColor.
        if (value instanceof String) {
            String text = (String) value;
            if (key.equals("background_image")) {
                style.setBackgroundImageName(text);
            } else if (key.equals("background_style")) {
                style.setBackgroundStyle(text);
            } else if (key.equals("background_pattern")) {
                // CellStyle compares patterns and gradient types with its constants by identity.
                style.setBackgroundPattern(text.intern());
            } else if (key.equals("gradient_type")) {
                style.setGradientType(text.intern());
            } else {
                Integer color = parseColor(text);
                if (color == null) {
                    // A colour key with a value that is not a colour leaves the style as it was.
                    return;
                }
                if (key.equals("background_color")) {
                    style.setBackgroundColor(color);
                } else if (key.equals("text_color")) {
                    style.setTextColor(color);
                } else if (key.equals("border_color")) {
                    style.setBorderColor(color);
                } else if (key.equals("gradient_start_color")) {
                    style.setGradientStartColor(color);
                } else if (key.equals("gradient_end_color")) {
                    style.setGradientEndColor(color);
                } else if (key.equals("selected_text_color")) {
                    style.setSelectedTextColor(color);
                } else if (key.equals("thumb_color")) {
                    style.setThumbColor(color);
                } else if (key.equals("on_background")) {
                    style.setOnBackground(color);
                } else if (key.equals("off_background")) {
                    style.setOffBackground(color);
                }
            }
        } else if (value instanceof Double) {
            double number = ((Double) value).doubleValue();
            // Integer properties drop the fraction, so 2.9 becomes 2. NaN becomes 0, and a value
            // past the int range becomes Integer.MAX_VALUE or MIN_VALUE.
            int n = (int) number;
            if (key.equals("font_size")) {
                // Only font_size keeps the fraction.
                style.setTextSizeScaled((float) number);
            } else if (key.equals("font_style")) {
                style.setFontStyle(n);
            } else if (key.equals("border_width")) {
                style.setBorderWidth(n);
            } else if (key.equals("corner_radius")) {
                style.setBackgroundRadiusDp(n);
            } else if (key.equals("background_alpha")) {
                style.setBackgroundAlpha(n);
            } else if (key.equals("gradient_x")) {
                style.setGradientX(n);
            } else if (key.equals("gradient_y")) {
                style.setGradientY(n);
            } else if (key.equals("padding_left")) {
                style.setPaddingLeft(n);
            } else if (key.equals("padding_top")) {
                style.setPaddingTop(n);
            } else if (key.equals("padding_bottom")) {
                style.setPaddingBottom(n);
            } else if (key.equals("content_padding_left")) {
                style.setContentPaddingLeft(n);
            } else if (key.equals("content_padding_top")) {
                style.setContentPaddingTop(n);
            } else if (key.equals("content_padding_right")) {
                style.setContentPaddingRight(n);
            } else if (key.equals("content_padding_bottom")) {
                style.setContentPaddingBottom(n);
            } else if (key.equals("margin_left")) {
                style.setMarginLeft(n);
            } else if (key.equals("margin_top")) {
                style.setMarginTop(n);
            } else if (key.equals("margin_right")) {
                style.setMarginRight(n);
            } else if (key.equals("margin_bottom")) {
                style.setMarginBottom(n);
            }
        } else if (value instanceof Boolean) {
            // underline is the only boolean property; any other boolean key changes nothing.
            if (key.equals("underline")) {
                style.setUnderline(((Boolean) value).booleanValue());
            }
        }
    }
}
