package app.tables;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegmentListener {
    public static String backgroundStyleKey;
    public static String eventSetSelectedItem;
    public static String eventSetFocusedItem;
    public static String bounceKey;
    public static String eventSetScrollTo;
    public static String dragModeKey;
    public static String layoutModeKey;
    public static String eventSetReverse;
    public static String eventSetPressedItem;
    public static String eventSetScrollOffset;
    public static String eventSetAdapter;
    public static String eventSetItemCount;
    public static String eventSetVisibility;
    public static String eventSetDragMode;
    public static String eventSetRemoveIndex;
    public static String scrollStateKey;
    public static String columnsKey;
    public static String cellTableKey;
    public static String refreshKey;
    public static String animateKey;
    public static String dividerKey;
    public static String eventSetFocusMode;
    public static String eventSetDecoration;
    public static String eventSetPageSize;
    public static String eventSetFontSize;
    public static String eventSetTextColor;
    public static String eventSetInsertIndex;
    public static String dataKey2;
    public static String eventSetListener;
    public static String eventSetCallback;
    public static String headerKey;
    public static String eventSetSmoothScroll;
    public static String eventSetStatusListener;
    public static String eventSetRefreshing;
    public static String eventSetAnimation;
    public static String dataName;

    private RecyclerBaseAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollHelper scrollHelper = null;
    private DrawableStates recyclerView;

    private SectionModel state;
    private Object animationToken = null;
    private boolean fromBottom = false;
    private boolean animated = false;
    private boolean hasPendingScroll = false;
    public SensorCallback2 callbacks;
    private boolean autoScroll = false;
    private boolean animationsEnabled = false;
    private Vector<CellItem> headerItems;

    /**
     * Applies one property change. Keys are matched with ==, so a key only matches when it is the
     * same String instance held in these static fields, not merely equal text. Each handled key
     * returns early; anything unmatched reaches the superclass.
     */
    @Override
    public void b042904290429Щ04290429Щ0429(Object key, Object value) {
        // nothing is applied while these two inherited values match
        if (b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F) {
            return;
        }
        // The layout manager is rebuilt rather than reconfigured. FlexLayoutManager is used only
        // when state.animationsEnabled is set, and is anchored from the bottom only while
        // callbacks exist and report active.
        if (key == eventSetAdapter) {
            if (state.animationsEnabled) {
                layoutManager = new FlexLayoutManager(recyclerView);
                if (callbacks != null && callbacks.isActive()) {
                    ((FlexLayoutManager) layoutManager).setAnchorFromBottom(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            return;
        }

        if (key == dragModeKey || key == layoutModeKey) {
            if (state.animationsEnabled) {
                layoutManager = new FlexLayoutManager(recyclerView);
                if (callbacks != null && callbacks.isActive()) {
                    ((FlexLayoutManager) layoutManager).setAnchorFromBottom(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            return;
        }


        if (key == cellTableKey || key == animateKey || key == columnsKey) {
            // nothing to apply for these keys
            return;
        }


        if (key == dividerKey || key == eventSetFocusMode) {
            setSelectedCell(value);
            return;
        }

        if (key == backgroundStyleKey) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);
                if (skinStyle != null) {
                    recyclerView.setBackgroundStyle(skinStyle);
                } else {
                    recyclerView.setBackgroundStyle(null);
                }
            } else {
                recyclerView.setBackgroundStyle(null);
            }
            return;
        }

        // Resolves a style into state, or clears it when the value is nil or resolves to null.
        // This template rebuilds only row backgrounds. Without an adapter the rebuild is skipped
        // but the refresh still runs.
        if (key == eventSetSelectedItem) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            state.footerTemplate = skinStyle;
            if (adapter != null) {
                adapter.buildRowBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == eventSetFocusedItem) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            // This template affects both row and cell backgrounds, so both are rebuilt.
            state.emptyTemplate = skinStyle;

            if (adapter != null) {
                adapter.buildRowBackground();
                adapter.buildCellBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == bounceKey) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            // This template rebuilds only cell backgrounds.
            state.rowTemplate = skinStyle;
            if (adapter != null) {
                adapter.buildCellBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == eventSetPressedItem) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            state.loadingTemplate = skinStyle;
            if (adapter != null) {
                adapter.buildRowBackground();
                adapter.buildCellBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == eventSetScrollTo) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);

                if (skinStyle != null) {
                    state.headerTemplate = skinStyle;
                } else {
                    state.headerTemplate = null;
                }
            } else {
                state.headerTemplate = null;
            }
            refreshAdapter();
            return;
        }
        // A nil value skips this branch and falls through to the later key checks, and from there
        // to the superclass. Any other value must be a Boolean.
        if (key == bИ041804180418И04180418 && value != LuaNil.nil) {
            boolean booleanValue = (Boolean) value;
            recyclerView.setFlagValue(bее04350435ее0435е(booleanValue));
            return;
        }
        if (key == eventSetVisibility) {
            if (scrollHelper != null) {
                // Numbers arrive as Double and are truncated, so 2.7 selects index 2; nil selects
                // index 1.
                scrollHelper.setVisibilityValue(value != LuaNil.nil ? CellStyle.dpToPx(((Double) value).intValue()) : CellStyle.dpToPx(1));
            }
            refreshAdapter();
            return;
        }

        if (key == eventSetItemCount) {
            String stringValue;
            if (value != LuaNil.nil) {
                stringValue = (String) value;
            } else {
                stringValue = null;
            }
            // A nil value passes a null string to hashKey.
            int activeValue = hashKey(stringValue);
            if (scrollHelper != null) {
                scrollHelper.setPullText(activeValue);
            }
            refreshAdapter();
            return;
        }
        // As above, nil falls through to later checks instead of being consumed here.
        if (key == eventSetScrollOffset && value != LuaNil.nil) {
            refreshAdapter();
            return;
        }
        if (key == eventSetDragMode) {
            // Refreshes only when the position has moved away from its initial value.
            if (value != null && value != LuaNil.nil && state.position != state.initialPosition) {
                refreshAdapter();
            }
            return;
        }

        if (key == eventSetRemoveIndex) {
            if (value != null && value != LuaNil.nil) {
                // Row state is reset to 0 before the refresh so the new rows are drawn from that
                // state.
                applyRowState(0);
                refreshAdapter();
            }
            return;
        }


        if (key == b042F042FЯЯЯЯ042F) {
            // Values that do not coerce to a number are ignored. The result is truncated to an
            // int, so 3.9 stores 3.
            Object coercedValue = CommonUtil.coerceValue(value, 1);
            if (coercedValue == null || coercedValue == LuaNil.nil) {
                return;
            }
            bЬ042C042CЬ042CЬЬ = ((Double) coercedValue).intValue();
            b0435ее043504350435ее();
            return;
        }
        if (key == refreshKey || key == dragModeKey || key == layoutModeKey) {
            refreshAdapter();
            return;
        }
        if (key == bЯЯ042FЯЯЯ042F) {
            Object coercedValue = CommonUtil.coerceValue(value, 1);
            if (coercedValue == null || coercedValue == LuaNil.nil) {
                return;
            }
            // Unlike the branch above, the fraction is kept as a float.
            b042C042C042CЬ042CЬЬ = ((Double) coercedValue).floatValue();
            b0435ее043504350435ее();
            return;
        }

        if (key == eventSetDecoration) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            // Captured before trimPending and readHeaderFooterFlags change the rows, so the view
            // can return to the same row afterwards. The LinearLayoutManager casts and the
            // scrollHelper call below expect both fields to be set here; the other branches check
            // scrollHelper for null first.
            int decodePosition = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
            boolean oldAnimationsEnabledValue = this.animated;
            trimPending();
            readHeaderFooterFlags((LuaTable) value);
            // Row heights are recomputed only when one of these four flags is set after the new
            // flags are read.
            if (autoScroll || animationsEnabled || animated || hasPendingScroll) {
                recyclerView.updateRowHeight(callbacks);
            }
            if (callbacks != null && callbacks.isActive()) {
                notifyDataChanged();
            }
            // Runs after the data-changed notification, so the prepended item is added to the
            // already notified data.
            if (callbacks != null && callbacks.isBusy()) {
                prependItem();
            }
            boolean newAnimationsEnabledValue = this.animated;
            // animation toggled; compensate scroll position
            if (oldAnimationsEnabledValue && !newAnimationsEnabledValue) {
                // First visible position 10 with animated going from true to false scrolls to 9;
                // going from false to true scrolls to 11.
                decodePosition -= 1;
            } else if (!oldAnimationsEnabledValue && newAnimationsEnabledValue) {
                decodePosition += 1;
            }
            ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(decodePosition, scrollHelper.getDividerSize());
            return;
        }
        // Nil or null clears the layout background. Any other value must be a String.
        if (key == eventSetPageSize) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setLayoutBackground((String) value);
            } else {
                recyclerView.setLayoutBackground(null);
            }
            return;
        }
        if (key == eventSetFontSize) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setHeaderBackground((String) value);
            } else {
                recyclerView.setHeaderBackground(null);
            }
            return;
        }
        if (key == eventSetTextColor) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setFooterBackground((String) value);
            } else {
                recyclerView.setFooterBackground(null);
            }
            return;
        }
        if (key == eventSetInsertIndex) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setFooterReleaseText((String) value);
            } else {
                recyclerView.setFooterReleaseText(null);
            }
            return;
        }
        if (key == dataKey2) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);

                // An unresolved style clears the header style, the same as nil.
                recyclerView.setHeaderStyle(skinStyle != null ? skinStyle : null);
            } else {
                recyclerView.setHeaderStyle(null);
            }
            return;
        }
        if (key == eventSetListener) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);
                recyclerView.setFooterStyle(skinStyle != null ? skinStyle : null);
            } else {
                recyclerView.setFooterStyle(null);
            }

            return;
        }


        if (key == eventSetReverse) {
            if (value != null && value != LuaNil.nil) {
                fromBottom = (Boolean) value;

                if (!fromBottom) {
                    clearRows();
                } else {
                    // The section base is set before restoreRows so the restored rows come after
                    // the header items. With no header items the previous base is kept.
                    if (headerItems != null && headerItems.size() > 0) {
                        recyclerView.setSectionBase(headerItems.size());
                    }
                    restoreRows();
                }
                refreshAdapter();
            } else {
                clearRows();
            }
            return;
        }

        // All four keys only register this widget as the status listener; the value is not read.
        if (key == eventSetCallback || key == headerKey || key == eventSetSmoothScroll || key == eventSetStatusListener) {
            recyclerView.setStatusListener(this);
            return;
        }
        if (key == eventSetRefreshing) {
            // A value that does not coerce to a boolean disables the touch helper.
            Object coercedValue = CommonUtil.coerceBoolean(value);
            if (coercedValue != null) {
                setTouchHelperEnabled((Boolean) coercedValue);
            } else {
                setTouchHelperEnabled(false);
            }
            return;
        }

        if (key == eventSetAnimation) {
            // Only Lua functions are kept. Any other value, including nil, clears the stored
            // token.
            if (value != null && (value instanceof Function)) {
                this.animationToken = value;
            } else {
                this.animationToken = null;
            }
            return;
        }

        if (key == dataName) {
            Object coercedValue = CommonUtil.coerceBoolean(value);
            if (coercedValue != null) {
                recyclerView.setLayoutOnChange((Boolean) coercedValue);
            } else {
                recyclerView.setLayoutOnChange(false);
            }
            return;
        }


        if (key == scrollStateKey) {
            if (value != null && value != LuaNil.nil) {
                // Only a LuaTable restores scroll state. Other values are consumed here and never
                // reach the superclass.
                if (value instanceof LuaTable) {
                    restoreScrollState((LuaTable) value);
                }
                return;
            }
            return;
        }

        super.b042904290429Щ04290429Щ0429(key, value);
    }
}
