/*
 * Declares what a list-like widget offers for keeping its items in step with Lua data: replacing
 * or appending PageItem vectors, index- and range-based edits of LuaTable entries, value-based
 * add, remove, set and lookup, single-value selection, and conversion back to a LuaTable. The
 * interface sets no index base, bounds or null rules; implementations decide them.
 */
package app.tables;

import com.solvavo.vm.LuaTable;

import java.util.Vector;

public interface WidgetBridge2 {
	/**
	 * As an interface field this key is implicitly public, static and final.
	 */
	String AUTOGROW_MODE = "autogrowMode";

	void appendItems(Vector<PageItem> items);

	void setItems(Vector<PageItem> items);

	void removeLuaItem(LuaTable parent, int index);

	void setTableValue(LuaTable item, Object value);

	void setLuaValue(LuaTable item, Object value);

	void setLuaAt(LuaTable parentItem, int index, Object data);

	void removeLuaIndex(LuaTable item, int index);

	void setLuaRange(LuaTable parent, int removeIndex, int removeCount, Object collection);

	void setLuaIndex(LuaTable item, int index, Object value);

	void replaceLuaRange(LuaTable parent, int dataIndex, int count, Object collection);

	void removeValues(Object[] values);

	void addValues(Object[] values);

	void setValues(Object[] values);

	void setSelectedValue(Object value);

	void insertAt(int index, int count, Object value);

	void setAt(int index, Object value);

	void removeAt(int index);

	int indexOfValues(Object[] values);

	LuaTable toLuaTable();

	LuaTable getLuaTable();

}
