/*
 * Turns a script-supplied property table into an Android ripple background. The private
 * constructor, reached through create, parses the ripple colours, a list of content layers and a
 * padding mode into fields. createDrawable then builds a RippleDrawable from those fields: the
 * non-mask layers become its content and the single mask layer becomes its mask. Each ContentLayer
 * builds its own drawable, either a solid colour with optional padding (PaddedColorDrawable) or a
 * theme style's background. Both create and createDrawable return null below Lollipop, where
 * RippleDrawable does not exist.
 */
package app.tables;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BackgroundProvider {

    /**
     * Non-mask layers in script order; createDrawable stacks them in this order, so later entries
     * draw on top of earlier ones.
     */
    private ArrayList<ContentLayer> contentLayers = new ArrayList<>();
    /**
     * The one mask layer handed to RippleDrawable; null when no entry has mask set, and a later
     * mask entry overwrites the earlier one's fields instead of adding a layer.
     */
    private ContentLayer backgroundLayer;
    /**
     * Ripple colours in the state order built in createDrawable, pressed first and then enabled;
     * null when rippleColor is neither a String nor a LuaTable.
     */
    private int[] colors;
    /**
     * Value passed to setPaddingMode: 0 is LayerDrawable.PADDING_MODE_NEST, 1 is
     * PADDING_MODE_STACK.
     */
    private int paddingMode;

    private static final int MODE_PADDING_OUTER = 2;
    private static final int MODE_PADDING_INNER = 3;

    private BackgroundProvider(Hashtable hashtable, LuaWidget widget) {
        Object o = hashtable.get("rippleColor");
        if (o instanceof String) {
            // A single colour string gives the same colour for the pressed and enabled states.
            int c = ColorParser.parseColor(o);
            colors = new int[]{c, c};
        } else if (o instanceof LuaTable) {
            Hashtable table = ((LuaTable)o).map;
            int normal = ColorParser.parseColor(table.get("normal"));
            int pressed = ColorParser.parseColor(table.get("pressed"));
            // In the table form, pressed goes first to match the state list built in
            // createDrawable.
            colors = new int[]{pressed, normal};
        }

        o = hashtable.get("contentLayers");
        if (o != null && o != LuaNil.nil) {
            // Only the array part of the Lua table is read, and each entry must itself be a
            // LuaTable or the cast throws.
            Vector vector = ((LuaTable)o).list;
            for (int i = 0, len = vector.size(); i < len; ++i) {
                String background = null;
                int type = 0;
                boolean maskValue = false;
                LuaTable padding = null;
                boolean paddingInPixel = false;
                Rect rect = null;

                Hashtable table = ((LuaTable)vector.get(i)).map;

                Object temp = table.get("background");
                if (temp != null) {
                    background = (String)temp;
                }

                temp = table.get("backgroundType");
                if (temp != null) {
                    // type is in double format
                    type = ((Double)temp).intValue();
                }

                temp = table.get("mask");
                if (temp != null) {
                    maskValue = ((Boolean)temp).booleanValue();
                }

                temp = table.get("padding");
                if (temp != null) {
                    padding = (LuaTable)temp;
                }

                temp = table.get("paddingInPixel");
                if (temp != null) {
                    paddingInPixel = ((Boolean)temp).booleanValue();
                }

                int[] paddingValues;
                if (padding != null) {
                    // toPixelBounds resolves the padding table against the parent widget, with
                    // paddingInPixel passed through, and returns four values used as left, top,
                    // right and bottom of the Rect.
                    paddingValues = widget.toPixelBounds(padding, widget.getParent(), paddingInPixel);
                    rect = new Rect(paddingValues[0], paddingValues[1], paddingValues[2], paddingValues[3]);
                }

                // Mask entries never join contentLayers; for example, entries [colour, mask A,
                // mask B] give one content layer and one mask layer that holds B's background,
                // type and padding.
                if (maskValue) {
                    if (backgroundLayer != null) {
                        ContentLayer.setBackground(backgroundLayer, background);
                        backgroundLayer.backgroundType = type;
                        ContentLayer.setMask(backgroundLayer, maskValue);
                        ContentLayer.setLayerPadding(backgroundLayer, rect);
                    } else {
                        backgroundLayer = new ContentLayer(background, type, maskValue, rect);
                    }
                } else {
                    contentLayers.add(new ContentLayer(background, type, maskValue, rect));
                }
            }
        }

        o = hashtable.get("paddingMode");
        int mode;
        if (o == null || o == LuaNil.nil) {
            // An absent paddingMode defaults to 1, which maps to stack below.
            mode = 1;
        } else {
            mode = ((Double)o).intValue();
        }

        // Only script mode 2 selects nest (0); every other value, including 3, selects stack (1).
        if (mode == MODE_PADDING_OUTER) {
            paddingMode = 0;
        } else {
            paddingMode = 1;
        }
    }

    public Drawable createDrawable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        // create content layers drawable
        Drawable contentDrawable = null;
        int numOfLayers = contentLayers.size();
        if (numOfLayers > 0) {
            // A single layer is used directly, without a LayerDrawable wrapper.
            if (numOfLayers == 1) {
                contentDrawable = contentLayers.get(0).createDrawable();
            } else {
                Drawable[] layers = new Drawable[numOfLayers];
                for (int i = 0; i < numOfLayers; ++i) {
                    layers[i] = contentLayers.get(i).createDrawable();
                }

                contentDrawable = new LayerDrawable(layers);
            }
        }

        // Without a usable rippleColor entry only the content layers are returned.
        if (colors == null) {
            return contentDrawable;
        }

        // ripple color for the pressed and enabled states
        ColorStateList rippleColor = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}}, colors);

        // Null when no entry was marked as mask, so RippleDrawable is built without a mask layer.
        Drawable backgroundDrawable = backgroundLayer != null ? backgroundLayer.createDrawable() : null;

        RippleDrawable rd = new RippleDrawable(rippleColor, contentDrawable, backgroundDrawable);
        rd.setPaddingMode(paddingMode);
        return rd;
    }

    public static BackgroundProvider create(Hashtable hashtable, LuaWidget widget) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        return new BackgroundProvider(hashtable, widget);
    }

    /**
     * One layer description from the script; it builds a new drawable on every createDrawable
     * call.
     */
    public class ContentLayer {
        public static final int TYPE_COLOR = 0;
        public static final int TYPE_DRAWABLE = 1;

        private String background;
        public int backgroundType;
        private boolean mask;
        private Rect padding;

        public ContentLayer(String background, int type, boolean mask, Rect padding) {
            this.background = background;
            this.backgroundType = type;
            this.mask = mask;
            this.padding = padding;
        }

        public Drawable createDrawable() {
            Drawable drawable = null;
            // Type 0 parses background as a colour and type 1 looks it up as a theme style name;
            // any other type returns null.
            if (backgroundType == TYPE_COLOR) {
                drawable = new PaddedColorDrawable(ColorParser.parseColor(background));
                ((PaddedColorDrawable)drawable).setContentPadding(padding);
            } else if (backgroundType == TYPE_DRAWABLE) {
                CellStyle skinStyle = ThemeManager.getStyle(background);
                if (skinStyle != null) {
                    drawable = skinStyle.createBackgroundDrawable();
                }

                // The layer padding is applied only when the style produces a SkinDrawable; other
                // drawables keep their own padding.
                if (drawable instanceof SkinDrawable) {
                    ((SkinDrawable)drawable).setPadding(padding);
                }
            }

            return drawable;
        }

        /**
         * Static setters that let the provider update the existing mask layer in place; each
         * returns the value it stored.
         */
        public static String setBackground(ContentLayer contentlayer, String s) {
            return contentlayer.background = s;
        }

        public static boolean setMask(ContentLayer contentlayer, boolean flag) {
            contentlayer.mask = flag;
            return flag;
        }

        public static Rect setLayerPadding(ContentLayer contentlayer, Rect rt) {
            return contentlayer.padding = rt;
        }
    }

    public class PaddedColorDrawable extends ColorDrawable {
        private Rect padding;

        public PaddedColorDrawable(int color) {
            super(color);
        }

        public void setContentPadding(Rect padding) {
            this.padding = padding;
        }

        /**
         * When a padding Rect is set, it is reported as this drawable's padding, which a parent
         * LayerDrawable uses to inset later layers in nest mode; otherwise ColorDrawable's own
         * result applies.
         */
        @Override
        public boolean getPadding(Rect rect) {
            if (padding != null) {
                rect.set(padding);
                return true;
            }

            return super.getPadding(rect);
        }
    }
}
