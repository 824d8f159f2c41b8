package app.tables;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.LuaTable;
import tables.ManagedEntry;

import java.util.Vector;

/**
 * Process-wide table of tables, keyed by name. getInstance does no locking, so it must be called
 * from one thread.
 */
public class WidgetRegistry extends JSTable {
	private static WidgetRegistry instance = null;
	
	private WidgetRegistry() {
		super();
	}
	/**
	 * @return Returns the singleton instance
	 */
	public static WidgetRegistry getInstance(){
		if(instance == null) {
			instance = new WidgetRegistry();
		}
		return instance;
	}

	/**
	 * Registers each table of the given list under its name.
	 * @param table
	 */
	public void registerTables(LuaTable table) {
		// Each list entry must be a LuaTable. A later entry with the same name replaces an earlier
		// one.
		Vector moduleTables = table.list;
		int numOfTables = moduleTables.size();
		for(int i=0; i<numOfTables; i++){
			LuaTable moduleTable = (LuaTable)moduleTables.get(i);
			super.setTable(moduleTable.getTable(LuaWidget.KEY_ID), moduleTable);
		}
	}
	
	/**
	 * function to cleanup the registry entries.
	 */
	public void cleanupEntries() {
		while(enumeration.hasMoreElements()){
			Object entry = super.getTable(enumeration.nextElement());
			if(entry instanceof ManagedEntry ){
				ManagedEntry bWidget = (ManagedEntry)entry;
				bWidget.matchParentSize =false;
				bWidget.cleanup();
			}
		}
		enumeration.reset();
	}
}
