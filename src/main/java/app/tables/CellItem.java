/*
 * Mutable holder for one table cell: its view type and view, Lua tables for bindings, props,
 * events and actions, a style, display flags and an index.
 */
package app.tables;

import android.view.View;

import com.solvavo.vm.LuaTable;

public class CellItem {
    public int viewType;

    public View view;

    public RowState behavior;
    public LuaTable  bindings;
    public Object    data;
    public LuaTable  props;
    public LuaTable  events;
    public LuaTable  actions;

    public PageItem style;

    public boolean  visible;

    public boolean  selected;

    public boolean  checked;

    public boolean  expanded;

    public int      index;

}
