/*
 * Chooses which widget class to build for a script table and returns the new widget. Both create
 * overloads funnel into createWidget, which reads the viewtype, the screen-level and autogrow
 * flags, a container height that falls back to the parent's, and a flex value. Viewtypes 1 and 2
 * pick fixed classes. Any other value, including 3, goes to the default branch, where any of those
 * settings selects DefaultWidget and none of them selects SegmentTableView. The constructors
 * taking a parent and form are used only when both parent and parentForm are non-null.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class WidgetFactory2 {
  public static final int TYPE_DEFAULT = 0;
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;
  /**
   * These keys are static and mutable. The static block switches two of them to camel case when
   * KonyMain reports camel-case keys, while autogrowModeKey stays the same.
   */
  public static String viewTypeKey = "viewtype";
  public static String screenLevelWidgetKey = "screenlevelwidget";
  public static String autogrowModeKey = "autogrowMode";

  static {
    if (KonyMain.isCamelCaseKeys()) {
      viewTypeKey = "viewType";
      screenLevelWidgetKey = "screenLevelWidget";
    }
  }

  /**
   * Returns a LuaWidget based on the viewtype
   * attribute. For the default viewtype, widgets that are
   * screen-level, use autogrow mode or set a width or size
   * attribute are created as DefaultWidget.
   */
  public static LuaTable create(LuaTable obj, long parent) {
    return createWidget(obj, null, null, parent);
  }

  public static LuaTable create(LuaTable obj, LuaTable parent, LuaTable parentForm, long parentWindow) {
    return createWidget(obj, parent, parentForm, parentWindow);
  }

  private static boolean isAutogrowOrScreenLevel(LuaTable obj) {
    boolean isAutogrow = false;
    boolean isScreenLevelWidget = false;
    Object table;
    Object value;
    table = obj.getTable(screenLevelWidgetKey);
    if (table != null && table != LuaNil.nil) {
      // The value is cast directly to Boolean, so when this key is set it must hold a boolean.
      isScreenLevelWidget = (Boolean) table;
    }

    table = obj.getTable(autogrowModeKey);
    if (table != LuaNil.nil) {
      value = CommonUtil.coerceValue(table, 1);
      if (value != null) {
        // An autogrow mode of -1 counts as off, and any other coerced number, for example 0,
        // counts as on.
        isAutogrow = ((Double)value).intValue() != -1;
      }
    }
    return isScreenLevelWidget || isAutogrow;
  }

  private static LuaTable createWidget(LuaTable obj, LuaTable parent, LuaTable parentForm, long parentWindow) {
    int viewType = 0; // default
    Object table;
    float width = -1;
    // bit pattern of Double.NaN, marks an unset size
    long endingType = 9221120237041090560L;
    boolean isAutogrowOrScreenLevel;

    // Width and size are read whether or not a viewtype is present, so that without one (the
    // default viewtype) either of them selects DefaultWidget too.
    table = obj.getTable(viewTypeKey);
    if (table == LuaNil.nil || table == null) {
      // no viewtype set
      isAutogrowOrScreenLevel = isAutogrowOrScreenLevel(obj);
    } else {
      // The viewtype is read as a Lua number and truncated, so 1.0 becomes TYPE_ONE.
      viewType = ((Double) table).intValue();
      isAutogrowOrScreenLevel = isAutogrowOrScreenLevel(obj);
    }

    table = obj.getTable(LuaWidget.KEY_CONTAINER_HEIGHT);
    if (table == null || table == LuaNil.nil) {
      // The widget's own height wins, and the parent's height is used only when the widget has
      // none and a parent was given.
      if (parent != null) {
        table = parent.getTable(LuaWidget.KEY_CONTAINER_HEIGHT);
      }
    }

    if (table == null || table == LuaNil.nil) {
      // A value of -1 means no height is set. A set value, for example 300.0, becomes 300 and
      // later selects DefaultWidget.
      width = -1;
    } else {
      width = ((Double) table).floatValue();
    }

    table = obj.getTable(LuaWidget.b042F042F042FЯ042FЯЯ);

    if (table != null && table != LuaNil.nil) {
      endingType = FlexLayout.FlexValue.parseFlexValue(table);
    }

    LuaWidget widget;
    if(parent != null && parentForm != null) {
      switch(viewType) {
        case TYPE_ONE:
          widget = new PagerWidget(obj, parent, parentForm, parentWindow);
          break;
        case TYPE_TWO:
          widget = new ViewTypeTwoWidget(obj, parent, parentForm, parentWindow);
          break;
        default:
          // For example, a table with no viewtype, no flags, no height and no flex value leaves
          // both markers unset, so a SegmentTableView is built.
          widget = (isAutogrowOrScreenLevel ||
                  width != -1 ||
                  endingType != 9221120237041090560L) ?
                  new DefaultWidget(obj, parent, parentForm, parentWindow) :
                  new SegmentTableView(obj, parent, parentForm, parentWindow);
          break;
      }
    } else {
      switch(viewType) {
        case TYPE_ONE:
          widget = new PagerWidget(obj, parentWindow);
          break;
        case TYPE_TWO:
          widget = new ViewTypeTwoWidget(obj, parentWindow);
          break;
        default:
          widget = (isAutogrowOrScreenLevel ||
            width != -1 ||
            endingType != 9221120237041090560L) ?
            new DefaultWidget(obj, parentWindow) :
            new SegmentTableView(obj, parentWindow);
          break;
      }
    }
    return widget;
  }
}
