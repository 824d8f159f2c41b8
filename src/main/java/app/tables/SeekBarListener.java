/*
 * Callbacks that bind a LuaWidget to a WidgetEvent, update it from a LuaTable, and set string
 * properties.
 */
package app.tables;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface SeekBarListener {
   void bindWidget(LuaWidget widget, WidgetEvent widgetEvent);
   void updateWidget(LuaWidget widget, WidgetEvent widgetEvent, LuaTable luaTable);
   void setWidgetProperty(LuaWidget.jbjbjj property, String value);
}
