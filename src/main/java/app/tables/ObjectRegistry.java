/*
 * Holds one lazily created table of Lua entries keyed by each entry's id. It can run cleanup over
 * every stored value that is a ManagedEntry.
 */
package app.tables;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.LuaTable;
import tables.ManagedEntry;

import java.util.Vector;

public class ObjectRegistry extends JSTable {

	private static ObjectRegistry instance;

	private ObjectRegistry() {
	}

	public static ObjectRegistry getInstance() {

		if (instance == null) {
			instance = new ObjectRegistry();
		}
		return instance;
	}

	/**
	 * Each list element is cast to LuaTable, so the list must hold only tables; the value under
	 * KEY_ID becomes that table's key.
	 */
	public void indexTables(LuaTable tables) {
		Vector list = tables.list;
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			LuaTable entry = (LuaTable) list.get(i);
			super.setTable(
					entry.getTable(LuaWidget.KEY_ID), entry);
		}
	}

	public void cleanupAll() {

		// Walks the inherited shared enumeration and clears matchParentSize before each cleanup,
		// then calls reset once the walk has ended.
		while (enumeration.hasMoreElements()) {
			Object entry = super.getTable(enumeration.nextElement());
			if (!(entry instanceof ManagedEntry)) {
				continue;
			}
			ManagedEntry index = (ManagedEntry) entry;
			index.matchParentSize = false;
			index.cleanup();
		}
		enumeration.reset();
	}
}
