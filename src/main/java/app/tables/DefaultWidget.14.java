package app.tables;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.Listener {
    public static String callbackKey;
    private static String rowKey;

    public static String getRowKey() {
        return rowKey;
    }

    private Object superGetTable(Object key) {
        return super.getTable(key);
    }

    /**
     * Tracks one row drag. setArray records the start, add(0) the source position, add(1) opens
     * the adapter transaction and add(2) finishes the move.
     */
    public class SelectionState implements RowMoveListener {
        private int cellIndex = -1;
        private int sourceSection = -1;
        private int sourceIndex = -1;
        private int[] sourcePosition = null;
        private int[] targetPosition = null;

        // A row index of -1 marks a section header, which is not a movable row.
        public boolean isRowPosition(int position) {
            int[] location = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(position);
            return location != null && location[1] != -1;
        }

        public int getItemCount() {
            return this.cellIndex;
        }

        public void setArray(int cellIndex, int section, int index) {
            this.cellIndex = cellIndex;
            this.sourceSection = section;
            this.sourceIndex = index;
        }

        /**
         * Type 0 resolves the given adapter position to {section, row}, type 1 forwards both
         * arguments to BeginTransaction, and type 2 completes the move. Any other type is ignored.
         */
        public void add(int type, int orientation, int actionType) {
            switch (type) {
                case 0:
                    this.sourcePosition = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(orientation);
                    return;
                case 1:
                    DefaultWidget.accessTableAdapter(DefaultWidget.this).BeginTransaction(orientation, actionType);
                    return;
                case 2:
                    // Cleared before the early returns, so getItemCount reports -1 after a finish
                    // even when no callback fires.
                    this.cellIndex = -1;
                    // The target is looked up from the index stored by setArray, not from an
                    // argument of this call.
                    this.targetPosition = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(this.sourceIndex);
                    // If either end lies outside every section, the selection stays as it was and
                    // no callback is sent.
                    if (this.sourcePosition == null || this.targetPosition == null) {
                        return;
                    }
                    // The selection follows the moved row even when no row-move callback is set.
                    DefaultWidget.accessDataSource(DefaultWidget.this).selectedSectionIndex = this.targetPosition[0];
                    DefaultWidget.accessDataSource(DefaultWidget.this).selectedRowIndex = this.targetPosition[1];
                    if (DefaultWidget.accessOnRowMoveCallback(DefaultWidget.this) == null) {
                        return;
                    }
                    LuaTable source = new LuaTable(2, 0);
                    source.setTable(DefaultWidget.getSectionKey(), CommonUtil.getCachedDouble(this.sourcePosition[0]));
                    // A header position carries row -1, so its table holds only the section key.
                    if (this.sourcePosition[1] != -1) {
                        source.setTable(DefaultWidget.getRowKey(), CommonUtil.getCachedDouble(this.sourcePosition[1]));
                    }
                    LuaTable target = new LuaTable(2, 0);
                    target.setTable(DefaultWidget.getSectionKey(), CommonUtil.getCachedDouble(this.targetPosition[0]));
                    if (this.targetPosition[1] != -1) {
                        target.setTable(DefaultWidget.getRowKey(), CommonUtil.getCachedDouble(this.targetPosition[1]));
                    }
                    // The callback is posted as a message rather than called here. It receives the
                    // widget under key0, the source under key1 and the target under key2.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) DefaultWidget.accessOnRowMoveCallback(DefaultWidget.this);
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", DefaultWidget.this);
                    bundle.putSerializable("key1", source);
                    bundle.putSerializable("key2", target);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(msg);
                    return;
                default:
                    return;
            }
        }
    }

    public class TableAdapter extends RecyclerBaseAdapter {
        public TableAdapter(SectionDataSource dataSource, LuaWidget widget) {
            super(dataSource, widget);
        }

        @Override
        public RecyclerBaseAdapter.SegmentViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return super.onCreateViewHolder(group, viewType);
        }

        private void releaseHolder(RecyclerBaseAdapter.SegmentViewHolder holder) {
            // Stops a running row animation and unbinds the holder. A bindType of -1 marks it as
            // holding no data.
            if (holder != null && holder.rowAnimation != null
                    && holder.rowAnimation.isRunning()) {
                holder.rowAnimation.stop(true);
            }
            holder.rowData = null;
            holder.boundTable = null;
            holder.headerData = null;
            holder.boundTemplate = null;
            holder.bindType = -1;
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerBaseAdapter.SegmentViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            releaseHolder(holder);
        }

        @Override
        public void onViewRecycled(RecyclerBaseAdapter.SegmentViewHolder holder) {
            super.onViewRecycled(holder);
            releaseHolder(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerBaseAdapter.SegmentViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Rebinds with a null item each time the view is attached again.
            DefaultWidget.accessBindHolder(DefaultWidget.this, holder, null);
            // Rows are animated on attach only while the list is scrolling, and only if their
            // animation is not already running.
            if (DefaultWidget.accessRecycler(DefaultWidget.this).getScrollState() != 0
                    && DefaultWidget.accessRowAnimator(DefaultWidget.this) != null && holder.rowAnimation != null
                    && !holder.rowAnimation.isRunning()) {
                DefaultWidget.accessRowAnimator(DefaultWidget.this)
                        .animateVisibleRows(DefaultWidget.accessDataSource(DefaultWidget.this).visibleStart,
                        DefaultWidget.accessDataSource(DefaultWidget.this).visibleEnd, holder, null);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerBaseAdapter.SegmentViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder.itemView instanceof RowItemLayout) {
                View itemView = holder.itemView;
                ((RowItemLayout) itemView).setAttachedToList(true);
                if (!DefaultWidget.accessDataSource(DefaultWidget.this).dynamicRowHeight) {
                    ((RowItemLayout) itemView)
                            .setParentHeight(DefaultWidget.accessRecycler(DefaultWidget.this).getMeasuredHeight());
                }
            }
            ListItem item = DefaultWidget.accessDataSource(DefaultWidget.this).getItemAt(position);
            // An old position of -1 means this is a plain bind and not part of a change animation.
            // Only then is the item stored, with bindType 0 for a header (itemType 0) and 2 for
            // any other item.
            if (holder.getOldPosition() == -1) {
                if (item.itemType == 0) {
                    holder.headerData = item.headerData;
                    holder.bindType = 0;
                } else {
                    holder.rowData = item.rowData;
                    holder.bindType = 2;
                }
            }
            // The extra bind and the row animation happen only while the list is scrolling. At
            // rest, the base bind alone is used.
            if (DefaultWidget.accessRecycler(DefaultWidget.this).getScrollState() != 0) {
                DefaultWidget.accessBindHolder(DefaultWidget.this, holder, item);
                if (DefaultWidget.accessRowAnimator(DefaultWidget.this) != null && holder.rowAnimation != null) {
                    DefaultWidget.accessRowAnimator(DefaultWidget.this)
                            .animateVisibleRows(DefaultWidget.accessDataSource(DefaultWidget.this).visibleStart,
                            DefaultWidget.accessDataSource(DefaultWidget.this).visibleEnd, holder, null);
                }
            }
        }

        @Override
        public void populateRow(RecyclerBaseAdapter.SegmentViewHolder holder, Hashtable hashtable,
                PageItem gestureWidget) {
            DefaultWidget.this.fillRowViews(holder, hashtable, gestureWidget);
        }

        @Override
        public void onItemRangeEvent(int start, int count, boolean flag) {
            DefaultWidget.this.handleItemRangeEvent(start, count, flag);
        }

        @Override
        public View getRowView(ListItem item) {
            return DefaultWidget.this.createRowView(item);
        }

        @Override
        public View getHeaderView(ListItem item) {
            View view = DefaultWidget.accessRecycler(DefaultWidget.this).getHeaderView();
            if (view != null) {
                return view;
            }
            return null;
        }

        @Override
        public View getFooterView(ListItem item) {
            View view = DefaultWidget.accessRecycler(DefaultWidget.this).getFooterView();
            if (view != null) {
                return view;
            }
            return null;
        }

        @Override
        public String resolveTemplateId(Object o, String s) {
            // Both Java null and LuaNil reach the resolver as null.
            LuaTable table = o == null || o == LuaNil.nil ? null : (LuaTable) o;
            return DefaultWidget.accessResolveTemplateId(DefaultWidget.this, table, s);
        }
    }

    public class RowWidgetEventHandler implements WidgetEventListener {
        public void onEvent(LuaWidget widget, WidgetEvent event) {
            // Row views carry their view holder as tag. Events from views without one are dropped.
            RecyclerBaseAdapter.SegmentViewHolder tag = (RecyclerBaseAdapter.SegmentViewHolder) event.sourceView.getTag();
            if (tag == null) {
                return;
            }
            int adapterPosition = tag.getAdapterPosition();
            int[] position = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(adapterPosition);
            if (position != null) {
                // A widget event also selects its row, but a properties change does not.
                DefaultWidget.accessDataSource(DefaultWidget.this).selectedSectionIndex = position[0];
                DefaultWidget.accessDataSource(DefaultWidget.this).selectedRowIndex = position[1];
                updateRowData(position, widget, event, event.properties);
            }
        }

        public void onPropertiesChanged(LuaWidget widget, WidgetEvent event, LuaTable table) {
            // A null event from a list container only resets touch handling. No row is updated.
            if (event == null && widget instanceof ListContainerWidget) {
                DefaultWidget.accessRecycler(DefaultWidget.this).resetTouchState();
                return;
            }
            RecyclerBaseAdapter.SegmentViewHolder tag = (RecyclerBaseAdapter.SegmentViewHolder) event.sourceView.getTag();
            if (tag == null) {
                return;
            }
            int adapterPosition = tag.getAdapterPosition();
            int[] position = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(adapterPosition);
            if (position != null) {
                updateRowData(position, widget, event, table);
            }
        }

        public void onPropertyChanged(LuaWidget.jbjbjj property, String key) {
            DefaultWidget.accessUpdateTemplateProperty(DefaultWidget.this, property, key);
        }

        // position holds {section, row}; a row of -1 addresses the section header.
        private void updateRowData(int[] position, LuaWidget widget, WidgetEvent event, LuaTable table) {
            Section section = (Section) DefaultWidget.accessSections(DefaultWidget.this).get(position[0]);
            Vector rows = section.rows;
            // Valid rows run from -1 (the header) to rows.size() - 1. Any other index is ignored.
            if (position[1] >= -1 && position[1] < rows.size()) {
                Object o = null;
                ListItem item;
                if (position[1] == -1) {
                    item = section.header;
                } else {
                    item = ((Row) rows.get(position[1])).item;
                }
                LuaTable data = (LuaTable) item.data;
                Object widgetData = data.getTable(event.widgetId);
                // When the row data keeps a table for this widget, the new properties are merged
                // into it and applied. The event's properties are then stored under the widget id,
                // and the whole row is reapplied.
                if (widgetData instanceof LuaTable) {
                    DefaultWidget.accessMergeTables(DefaultWidget.this, (LuaTable) widgetData, table);
                    event.applyTo(widget, widgetData);
                    data.setTable(event.widgetId, event.properties);
                    DefaultWidget.accessApplyRowData(DefaultWidget.this, (PageItem) event.targetWidget,
                            data.map);
                } else {
                    if (widget.b0435еее043504350435е()) {
                        String s = widget.bееее043504350435е();
                        Object value;
                        // The row data is written only when the changed table holds a non-nil
                        // value under the widget's key.
                        if ((value = table.getTable(s)) != LuaNil.nil) {
                            data.setTable(event.widgetId,
                                    widget.b042C042CЬЬ042C042CЬ042C(s));
                        }
                    }
                    if (table instanceof LuaTable) {
                        Enumeration enumeration = table.map.keys();
                        while (enumeration.hasMoreElements()) {
                            // Each changed key is interned before the template is updated with it.
                            String s = ((String) enumeration.nextElement()).intern();
                            DefaultWidget.accessUpdateTemplateProperty(DefaultWidget.this, widget.b042CЬ042C042CЬ042CЬ042C(), s);
                        }
                    }
                }
            }
        }
    }

    public class ItemInfoProvider implements ItemTableSource {
        public LuaTable getItemTable(View requester, PageItem gestureWidget, boolean handlerActive) {
            LuaTable result = null;
            // Only an exclusive gesture widget may move the selection, and only when handlerActive
            // is true. An interactive one never moves it. A widget that is neither returns null.
            if (gestureWidget.isExclusive()) {
                result = buildItemTable(gestureWidget.getWidget(), handlerActive);
            } else if (gestureWidget.isInteractive()) {
                result = buildItemTable(gestureWidget.getWidget(), false);
            }

            if (result == null) {
                return null;
            }

            // The clone is requested only once a table was built and no clone exists yet.
            if (!gestureWidget.isJsObjectCloneCreated()) {
                CommonUtil.cloneWidgetLater(gestureWidget, DefaultWidget.this);
            }
            return result;
        }

        public LuaTable buildItemTable(View view, boolean updateSelection) {
            LuaTable result = null;
            Object tag = view.getTag();
            if (tag == null) {
                return null;
            }

            // An Integer tag is taken directly as the adapter position. Such views never update
            // the selection, whatever updateSelection says.
            if (tag instanceof Integer) {
                Integer adapterPosition = (Integer) tag;
                int[] position = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(adapterPosition);
                if (position == null) {
                    return null;
                }

                result = new LuaTable();
                result.setTable("sectionIndex", new Double(position[0]));
                // rowIndex is left out for a section header (row -1).
                if (position[1] != -1) {
                    result.setTable("rowIndex", new Double(position[1]));
                }
                result.setTable("widgetInfo", DefaultWidget.this);
                return result;
            }

            // Any other tag must be a view holder. Its current adapter position is used, so the
            // result follows moves.
            int adapterPosition = ((RecyclerBaseAdapter.SegmentViewHolder) tag).getAdapterPosition();
            int[] position = DefaultWidget.accessDataSource(DefaultWidget.this).locateRowInSections(adapterPosition);
            if (position != null) {
                if (updateSelection) {
                    DefaultWidget.accessDataSource(DefaultWidget.this).selectedSectionIndex = position[0];
                    DefaultWidget.accessDataSource(DefaultWidget.this).selectedRowIndex = position[1];
                }
                result = new LuaTable();
                result.setTable("sectionIndex", new Double(position[0]));
                if (position[1] != -1) {
                    result.setTable("rowIndex", new Double(position[1]));
                }
                result.setTable("widgetInfo", DefaultWidget.this);
            }
            return result;
        }
    }

    public class RowCallbackFunction extends Function {
        @Override
        public Object[] execute(Object[] args) throws Exception {
            // Indices arrive as Integers and are replaced in place by Doubles before being
            // forwarded, so the callback sees numbers of the scripting layer.
            int sectionIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];
            ((Boolean) args[3]).booleanValue();
            DefaultWidget.accessDataSource(DefaultWidget.this).selectedSectionIndex = sectionIndex;
            DefaultWidget.accessDataSource(DefaultWidget.this).selectedRowIndex = rowIndex;
            // The selection is set even when no callback is stored under callbackKey.
            Object callback = DefaultWidget.accessTableValue(DefaultWidget.this, DefaultWidget.callbackKey);
            if (callback != LuaNil.nil) {
                args[1] = CommonUtil.getCachedDouble(sectionIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) callback).execute(args);
            }
            return null;
        }
    }
}
