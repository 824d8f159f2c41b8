package app.tables;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegmentListener {

    public static String styleKey;
    public static String focusedItemKey;
    public static String animateKey;
    public static String fontSizeKey;
    public static String columnsKey;
    public static String footerKey;
    public static String sectionsKey;
    public static String dataKey;
    public static String itemKey;
    public static String eventSetEnabled;
    public static String scrollKey;
    public static String keyUrl;
    public static String selectKey;
    public static String gridKey;
    public static String headerTextKey;
    public static String hideKey;
    public static String stickyKey;
    public static String footerTextKey;
    public static String animationKey;
    public static String rowKey;
    public static String keyLabel;
    public static String swipeKey;
    public static String dividerKey;
    public static String valueKey;
    public static String enabledKey;
    public static String selectedItemKey;
    public static String pressedItemKey;
    public static String bounceKey;
    public static String pageKey;
    public static String pageSizeKey;
    public static String cellTableKey;
    public static String selectionKey;
    public static String selectedIndexKey;
    public static String initialScrollFlagKey;
    public static String layoutOnChangeKey;

    private Vector<ChartModel> sections = new Vector<>(1);
    private Vector<CellItem> headerItems;
    private Vector<CellItem> footerItems;
    private SectionModel state;
    private SegmentDivider scrollHelper = null;
    private LuaTable dataTable;
    public SensorCallback2 callbacks;
    private RecyclerView.LayoutManager layoutManager = null;
    private DrawableStates recyclerView;
    private ItemTouchHelper itemTouchHelper = null;
    private ItemMoveListener swipeCallback;
    private Object animationToken = null;
    private boolean fromBottom = false;
    private boolean stickyHeaders = false;
    private boolean hasPendingScroll = false;
    private boolean autoScroll = false;
    private boolean animationsEnabled = false;
    /**
     * Null until initState runs.
     */
    private Map<LuaWidget.jbjbjj, HashSet<String>>  dependencies = null;
    /**
     * Replaces the dependency map on every call. The scroll state is applied only once a data
     * table exists.
     */
    private void initState() {
        state = new SectionModel(sections);
        dependencies = new HashMap<LuaWidget.jbjbjj, HashSet<String>>();
        if (dataTable!=null) {
            applyScrollState();
        }
    }
    private void trimPending() {
        if (stickyHeaders && headerItems!=null && headerItems.size()>0) {
            headerItems.remove(0);
        }
        if (hasPendingScroll && footerItems!=null && footerItems.size()>0) {
            footerItems.remove(footerItems.size()-1);
        }
    }
    private void applyProperties() {
        Object argument;
        // A new view is created on every call, and it must exist before any setter below touches
        // it.
        recyclerView = new DrawableStates(KonyMain.getActContext());
        initRecyclerView();
        collectSections();
        if ((argument = super.getTable(styleKey)) != LuaNil.nil) {
            CellStyle skin = ThemeManager.resolveStyle(argument);
            if (skin != null) {
                recyclerView.setBackgroundStyle(skin);
            }
        }
        if ((argument = super.getTable(bИ041804180418И04180418)) != LuaNil.nil) {
            boolean booleanValue = ((Boolean)argument).booleanValue();
            recyclerView.setVisibilityValue(bее04350435ее0435е(booleanValue));
        }
        if ((argument = super.getTable(b04180418И0418041804180418)) != LuaNil.nil) {
            recyclerView.setMarginValues(b042C042CЬ042CЬЬЬ042C(argument, b042CЬЬЬЬЬЬ));
        }
        if ((argument =super.getTable(bИИ04180418041804180418)) != LuaNil.nil) {
            recyclerView.setPaddingValues(bЬЬ042C042CЬЬЬ042C(argument, b042CЬЬЬЬЬЬ));
        }
        if ((argument = super.getTable(b042F042FЯЯЯЯ042F)) != LuaNil.nil) {
            Object numberValue = CommonUtil.coerceValue(argument, 1);
            if (numberValue != null) {
                // intValue truncates, so 2.9 is stored as 2.
                bЬ042C042CЬ042CЬЬ = ((Double)numberValue).intValue();
            }
        }
        if ((argument = super.getTable(bЯЯ042FЯЯЯ042F)) != LuaNil.nil) {
            Object numberValue = CommonUtil.coerceValue(argument, 1);
            if (numberValue != null) {
                b042C042C042CЬ042CЬЬ = ((Double)numberValue).floatValue();
                updateRowHeight();
            }
        }
        applyProperty(selectedItemKey);
        applyProperty(focusedItemKey);
        applyProperty(bounceKey);
        applyProperty(pressedItemKey);
        applyProperty(valueKey);

        // fontSizeKey must hold a Boolean and columnsKey a Double, or the casts throw. If
        // columnsKey is missing or negative, the divider keeps its current settings.
        if ((argument = super.getTable(fontSizeKey)) != LuaNil.nil && ((Boolean)argument).booleanValue()) {
            if ((argument = super.getTable(columnsKey)) != LuaNil.nil) {
                int intValue = ((Double)argument).intValue();
                if (intValue >= 0) {
                    int hashValue;
                    if ((argument = super.getTable(headerTextKey)) != LuaNil.nil) {
                        hashValue = hashKey((String)argument);
                    } else {
                        hashValue = hashKey(null);
                    }
                    if (scrollHelper !=null) {
                        scrollHelper.setDividerColor(hashValue);
                        scrollHelper.setDividerSize(CellStyle.dpToPx(intValue));
                    }
                }
            }
        } else if (scrollHelper!=null) {
            scrollHelper.setDividerSize(0);
        }

        if ((argument = super.getTable(eventSetEnabled)) != LuaNil.nil) {
            fromBottom = ((Boolean)argument).booleanValue();
        }
        if ((argument = super.getTable(animateKey)) != LuaNil.nil) {
            // Runs before readHeaderFooterFlags, so it trims using the flags from the previous
            // call. Swapping the two would trim by the new table instead. Null or empty lists are
            // left alone.
            trimPending();
            readHeaderFooterFlags((LuaTable)argument);
            // Callbacks are attached only when some flag is set. Nothing here detaches them when
            // all four are false.
            if (autoScroll || animationsEnabled || stickyHeaders || hasPendingScroll) {
                recyclerView.setRefreshCallbacks(callbacks);
            }
        }
        if ((argument = super.getTable(rowKey)) != LuaNil.nil) {
            // Non-string values clear the text by passing null.
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setPullText(text);
        }
        if ((argument = super.getTable(itemKey)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setReleaseText(text);
        }
        if ((argument = super.getTable(selectKey)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setPushText(text);
        }
        if ((argument = super.getTable(footerTextKey)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setFooterReleaseText(text);
        }
        if ((argument = super.getTable(dividerKey)) != LuaNil.nil) {
            CellStyle skin = ThemeManager.resolveStyle(argument);
            if (skin != null) {
                recyclerView.setHeaderStyle(skin);
            }
        }
        if ((argument = super.getTable(keyLabel)) != LuaNil.nil) {
            CellStyle skin = ThemeManager.resolveStyle(argument);
            if (skin != null) {
                recyclerView.setFooterStyle(skin);
            }
        }
        // Any one of the four keys installs the listener. The short-circuit stops reading at the
        // first key present.
        if ((argument = super.getTable(gridKey)) != LuaNil.nil
                || (argument = super.getTable(hideKey)) != LuaNil.nil
                || (argument = super.getTable(pageKey)) != LuaNil.nil
                || (argument = super.getTable(enabledKey)) != LuaNil.nil) {
            recyclerView.setStatusListener(this);
        }
        if ((argument = super.getTable(dataKey)) != LuaNil.nil) {
            // A value that cannot be read as a boolean counts as false and detaches any touch
            // helper.
            Object booleanValue = CommonUtil.coerceBoolean(argument);
            if (booleanValue != null) {
                setTouchHelperEnabled(((Boolean)booleanValue).booleanValue());
            } else {
                setTouchHelperEnabled(false);
            }
        }
        if ((argument = super.getTable(scrollKey)) != LuaNil.nil) {
            // Any non-function value clears a token stored earlier.
            if (argument instanceof Function) {
                animationToken = argument;
            } else {
                animationToken = null;
            }
        }
        if ((argument = super.getTable(layoutOnChangeKey)) != LuaNil.nil) {
            Object booleanValue = CommonUtil.coerceBoolean(argument);
            if (booleanValue != null) {
                recyclerView.setLayoutOnChange(((Boolean)booleanValue).booleanValue());
            } else {
                recyclerView.setLayoutOnChange(false);
            }
        }
        // After this assignment the check in scrollToOffset holds, so the scroll properties below
        // post a scroll. Earlier calls would not.
        b042F042FЯ042FЯ042F042F = bЯ042FЯ042FЯ042F042F;
        applyScrollState();
        if ((argument = super.getTable(selectedIndexKey)) != LuaNil.nil) {
            this.scrollToOffset(argument, selectedIndexKey);
        }
        if ((argument = super.getTable(sectionsKey)) != LuaNil.nil) {
            this.applySections((LuaTable)argument);
        }
        if ((argument = super.getTable(footerKey)) != LuaNil.nil) {
            this.setSelectedRows((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)footerKey);
        }
        if ((argument = super.getTable(cellTableKey)) != LuaNil.nil) {
            this.scrollToOffset(argument, cellTableKey);
        }
        if ((argument = super.getTable(pageSizeKey)) != LuaNil.nil) {
            this.applySelection((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)pageSizeKey);
        }
        if ((argument = super.getTable(selectionKey)) != LuaNil.nil) {
            // Positions 0 and 1 route selectionKey through applySelection; every other position
            // uses setSelectedRows.
            if (state.position != 0 && state.position != 1) {
                setSelectedRows((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)selectionKey);
            } else {
                this.applySelection((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)selectionKey);
            }
        }
        // Runs after sections and selections are applied, so the adapter sees the final state.
        refreshAdapter();
        b042C042C042CЬЬ042C042C042C();
        // An initial-scroll value takes precedence, and initialScrollFlagKey is read only when it
        // is absent.
        if ((argument = super.getTable(b042F042F042FЯ042FЯЯ)) != LuaNil.nil) {
            applyInitialScroll(argument);
        } else {
            applyLayoutFlag();
        }
        if (KonyMain.bО041E041E041EОО) {
            bе04350435ееее0435(recyclerView.getSelfView());
        }
    }
    private void applyInitialScroll(Object offset) {
        long typeCode = FlexLayout.Sizing.typeCode(offset);
        // 0x7FF8000000000000, the bit pattern of Double.NaN
        if (typeCode == 9221120237041090560L) {
            applyLayoutFlag();
        } else {
            setLayoutEnabled(false);
        }
    }
    private void applyLayoutFlag() {
        Object argument;
        if ((argument = super.getTable(initialScrollFlagKey)) != LuaNil.nil) {
            Object numberValue = CommonUtil.coerceValue(argument, 1);
            // intValue truncates, so 1.7 gives 1 and enables the layout, while 0.9 gives 0 and
            // leaves it unchanged.
            if (numberValue != null && 1 ==((Double)numberValue).intValue()) {
                setLayoutEnabled(true);
            }
        }
    }
    /**
     * Disabling does not remove an installed layout manager; it only clears wrap-content and the
     * lock.
     */
    private  void setLayoutEnabled(boolean enabled) {
        if (enabled) {
            layoutManager = new FlexLayoutManager(recyclerView);
            // Sticky mode is decided once, when the manager is created. Callbacks that become
            // active later do not turn it on.
            if (callbacks != null && callbacks.isActive()) {
                ((FlexLayoutManager)layoutManager).setStickyEnabled(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setWrapContent(enabled);
        state.locked = enabled;
    }
    /**
     * A flag is true whenever its key is present, whatever the value, even false. A missing key
     * resets it to false.
     */
    private void readHeaderFooterFlags(LuaTable table) {
        Object argument;
        if ((argument = table.getTable(keyUrl)) != LuaNil.nil) {
            autoScroll = true;
        } else {
            autoScroll = false;
        }
        if ((argument = table.getTable(animationKey)) != LuaNil.nil) {
            animationsEnabled = true;
        } else {
            animationsEnabled = false;
        }
        if ((argument = table.getTable(swipeKey)) != LuaNil.nil) {
            stickyHeaders = true;
        } else {
            stickyHeaders = false;
        }
        if ((argument = table.getTable(stickyKey)) != LuaNil.nil) {
            hasPendingScroll = true;
        } else {
            hasPendingScroll = false;
        }
    }
    private void scrollToOffset(Object refreshFunction, Object offset) {
        this.selectRow((refreshFunction != LuaNil.nil) ? ((LuaTable)refreshFunction) : null, offset);
        // A flat position of -1 means no row is selected, and nothing is posted.
        if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
            final int position = state.getFlatPosition(state.selectedSection, state.selectedRow);
            if (position != -1) {
                // scroll once the list has been laid out
                class ScrollRunnable implements Runnable {
                    @Override
                    public void run() {
                        // Re-checked when the runnable runs, because the index may have changed
                        // since it was posted.
                        if (getCurrentIndex(DefaultWidget.this) == LuaWidget.bЯ042FЯ042FЯ042F042F) {
                            ((LinearLayoutManager)getLayoutManager2(DefaultWidget.this)).scrollToPositionWithOffset(position, getLayoutHelper(DefaultWidget.this).getDividerSize());
                        }
                    }
                }
                recyclerView.post(new ScrollRunnable());
            }
        }
    }
    /**
     * Idempotent: enabling creates the listener and helper only if missing, so repeated calls
     * never stack them. Disabling detaches each before dropping it.
     */
    private void setTouchHelperEnabled(boolean enabled) {
        if (!enabled) {
            if (swipeCallback != null) {
                recyclerView.setEventListener(null);
                swipeCallback = null;
            }
            if (itemTouchHelper != null) {
                // Attaching to null detaches the helper from the current RecyclerView.
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }
        } else {
            if (swipeCallback == null) {
                swipeCallback = new SelectionState();
                recyclerView.setEventListener(swipeCallback);
            }
            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(swipeCallback));
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }
    }
}
