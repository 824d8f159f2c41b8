/*
 * Models a two-state switch widget whose properties are held in a Lua table, and builds a
 * KonySwitch view from them only when the view is first requested. The constructors copy a chosen
 * set of keys from the main, layout and platform tables. getWidget calls buildSwitchView once,
 * which reads each stored property and applies it to the view. Once the view is built, setTable
 * stores the value and passes the change to showPropertyOnUiThread. Toggling the switch stores
 * selectedIndex through the super setTable path, so the value is not pushed back into the view,
 * and then may notify a row listener and post the onSlide handler. viewState guards every call
 * that touches the view.
 */
package app.tables;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import tables.ManagedEntry;

/**
 * Implements PropertyCallback so the switch view can write values back through onPropertySet.
 */
public class SwitchWidgetModel
extends LuaWidget implements PropertyCallback {
  /**
   * Property key names, used as keys in the table and as the keys showProperty compares against.
   */
  public static String LEFT_SIDE_TEXT = "leftSideText";
  public static String ON_SLIDE = "onSlide";
  public static String RIGHT_SIDE_TEXT = "rightSideText";
  public static String SELECTED_INDEX = "selectedIndex";
  /**
   * Only stored here and handed to clones in createClone; nothing in this class reads it to style
   * the view.
   */
  public Object[] fontColor;
  /**
   * Mirrors the last value passed to setEnabled; the table entry under KEY_ENABLED is what
   * buildSwitchView reads.
   */
  public boolean enabled;
  /**
   * Runs on each change of checked state, including a setChecked call from showProperty that flips
   * the state, but not the initial setChecked in buildSwitchView, because it is attached after
   * that call.
   */
  private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener()
  {
    public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
    {
      // selectedIndex 0 means checked, 1 means unchecked
      double d;
      if (paramAnonymousBoolean) {
        d = 0.0D;
      } else {
        d = 1.0D;
      }
      // Goes through setSuperTable so the overriding setTable does not push the value back into
      // the view and call setChecked again.
      setSuperTable(SwitchWidgetModel.this, SELECTED_INDEX, d);
      // The row listener is told only inside a flex container, and only when both
      // rowChangeListener and rowEvent are set; it gets a one-entry table, for example
      // {selectedIndex = 0.0} after checking.
      if ((SwitchWidgetModel.this.isInFlexContainer()) && (SwitchWidgetModel.this.rowChangeListener != null) && (SwitchWidgetModel.this.rowEvent != null))
      {
        LuaTable localLuaTable = new LuaTable();
        localLuaTable.setTable(SwitchWidgetModel.SELECTED_INDEX, d);
        ((SeekBarListener) SwitchWidgetModel.this.rowChangeListener).updateWidget(SwitchWidgetModel.this, (WidgetEvent) SwitchWidgetModel.this.rowEvent, localLuaTable);
      }
      Object localObject2 = SwitchWidgetModel.this.getTable(SwitchWidgetModel.ON_SLIDE);
      // A missing onSlide comes back as LuaNil.nil, and in that case no message is posted.
      if (localObject2 != LuaNil.nil)
      {
        LuaTable localObject1 = null;
        // When the widget sits in a row source, the item table for this button's row is looked up
        // and later sent under key1; otherwise key1 is left out.
        if (SwitchWidgetModel.this.rowSource != null) {
          localObject1 = SwitchWidgetModel.this.rowSource.getItemTable(paramAnonymousCompoundButton, SwitchWidgetModel.this.rowContainer, true);
        }
        Message localMessage = Message.obtain();
        // The message carries what = 1, the handler as obj, this widget under key0 and the
        // optional row table under key1; the UI handler processes it later, not inside this
        // callback.
        localMessage.what = 1;
        localMessage.obj = localObject2;
        localObject2 = new Bundle(3);
        ((Bundle)localObject2).putSerializable("key0", SwitchWidgetModel.this);
        if (localObject1 != null) {
          ((Bundle)localObject2).putSerializable("key1", localObject1);
        }
        localMessage.setData((Bundle)localObject2);
        KonyMain.getActContext();
        KonyMain.getUiHandler().sendMessage(localMessage);
      }
    }
  };
  private String type = "SWITCH";
  /**
   * Null until buildSwitchView runs, and set back to null by cleanup.
   */
  private KonySwitch switchView = null;
  
  /**
   * Copy constructor used by createClone; the list and map are put into new containers, so later
   * puts on the clone leave the source's containers alone, while the stored values themselves are
   * shared.
   */
  public SwitchWidgetModel(SwitchWidgetModel paramSwitchWidgetModel)
  {
    this.list = new Vector(paramSwitchWidgetModel.list);
    this.map = new Hashtable(paramSwitchWidgetModel.map);
  }
  
  public SwitchWidgetModel(LuaTable paramLuaTable)
  {
    super(paramLuaTable, null);
  }
  
  /**
   * The second super argument is the sum of the three table sizes, with a null table counting as
   * 0; for example sizes 5, 3 and null give 8. paramLuaTable1 must be non-null because it is read
   * without a check below.
   */
  public SwitchWidgetModel(LuaTable paramLuaTable1, LuaTable paramLuaTable2, LuaTable paramLuaTable3)
  {
    super(0, (paramLuaTable1 != null ? paramLuaTable1.map.size() : 0)
        + (paramLuaTable2 != null ? paramLuaTable2.map.size() : 0)
        + (paramLuaTable3 != null ? paramLuaTable3.map.size() : 0), 1.0F, true);
    this.mainProperties = paramLuaTable1;
    this.layoutProperties = paramLuaTable2;
    this.platformProperties = paramLuaTable3;
    Object localObject1 = paramLuaTable1.getTable(KEY_ID);
    super.setTable(KEY_ID, localObject1);
    super.copyCommonEntries(paramLuaTable1, paramLuaTable2, paramLuaTable3);
    localObject1 = paramLuaTable1.getTable(KEY_SKIN);
    if (localObject1 != LuaNil.nil) {
      super.setTable(KEY_SKIN, localObject1);
    }
    localObject1 = paramLuaTable1.getTable("highlightOnParentFocus");
    if (localObject1 != LuaNil.nil) {
      super.setTable("highlightOnParentFocus", localObject1);
    }
    localObject1 = paramLuaTable1.getTable(LEFT_SIDE_TEXT);
    if (localObject1 != LuaNil.nil) {
      super.setTable(LEFT_SIDE_TEXT, localObject1);
    }
    localObject1 = paramLuaTable1.getTable(RIGHT_SIDE_TEXT);
    if (localObject1 != LuaNil.nil) {
      super.setTable(RIGHT_SIDE_TEXT, localObject1);
    }
    localObject1 = paramLuaTable1.getTable(KEY_ACCESSIBILITY);
    if (localObject1 != LuaNil.nil) {
      super.setTable(KEY_ACCESSIBILITY, localObject1);
    }
    // isVisible defaults to true when the main table leaves it out, so buildSwitchView and
    // createClone always find a value.
    localObject1 = paramLuaTable1.getTable(KEY_IS_VISIBLE);
    if (localObject1 != LuaNil.nil) {
      super.setTable(KEY_IS_VISIBLE, localObject1);
    } else {
      super.setTable(KEY_IS_VISIBLE, true);
    }
    localObject1 = paramLuaTable1.getTable(ON_SLIDE);
    if (localObject1 != LuaNil.nil) {
      super.setTable(ON_SLIDE, localObject1);
    }
    localObject1 = paramLuaTable1.getTable(SELECTED_INDEX);
    if (localObject1 != LuaNil.nil) {
      super.setTable(SELECTED_INDEX, localObject1);
    }
    // Layout keys, including the two oddly named ones, are copied only when a layout table is
    // given and the key is not nil.
    if (paramLuaTable2 != null)
    {
      localObject1 = paramLuaTable2.getTable(KEY_CONTENT_ALIGNMENT);
      if (localObject1 != LuaNil.nil) {
        super.setTable(KEY_CONTENT_ALIGNMENT, localObject1);
      }
      localObject1 = paramLuaTable2.getTable(KEY_WEIGHT);
      if (localObject1 != LuaNil.nil) {
        super.setTable(KEY_WEIGHT, localObject1);
      }
      localObject1 = paramLuaTable2.getTable(KEY_PADDING);
      if (localObject1 != LuaNil.nil) {
        super.setTable(KEY_PADDING, localObject1);
      }
      localObject1 = paramLuaTable2.getTable(KEY_MARGIN);
      if (localObject1 != LuaNil.nil) {
        super.setTable(KEY_MARGIN, localObject1);
      }
      localObject1 = paramLuaTable2.getTable(b042FЯЯЯЯЯЯ);
      if (localObject1 != LuaNil.nil) {
        super.setTable(b042FЯЯЯЯЯЯ, localObject1);
      }
      localObject1 = paramLuaTable2.getTable(bИ041804180418041804180418);
      if (localObject1 != LuaNil.nil) {
        super.setTable(bИ041804180418041804180418, localObject1);
      }
      localObject1 = paramLuaTable2.getTable(KEY_MATCH_PARENT_HEIGHT);
      if (localObject1 != LuaNil.nil) {
        super.setTable(KEY_MATCH_PARENT_HEIGHT, localObject1);
      }
    }
    // The platform table contributes just the one key.
    if (paramLuaTable3 != null)
    {
      localObject1 = paramLuaTable3.getTable(bЯ042FЯЯЯЯЯ);
      if (localObject1 != LuaNil.nil) {
        super.setTable(bЯ042FЯЯЯЯЯ, localObject1);
      }
    }
  }
  
  /**
   * Called only from getWidget while viewState is VIEW_NOT_BUILT. Boolean and numeric entries are
   * cast directly, so an entry of another type throws ClassCastException.
   */
  private void buildSwitchView()
  {
    this.switchView = new KonySwitch(KonyMain.getActContext());
    Object localObject3 = super.getTable(KEY_ENABLED);
    if (localObject3 != LuaNil.nil) {
      this.switchView.setWidgetEnabled(((Boolean)localObject3).booleanValue());
    }
    // Non-String text values are turned into strings with toString, so a Double 1.0 shows as
    // "1.0".
    localObject3 = super.getTable(LEFT_SIDE_TEXT);
    String str;
    if (localObject3 != LuaNil.nil)
    {
      if ((localObject3 instanceof String)) {
        str = (String)localObject3;
      } else {
        str = localObject3.toString();
      }
      this.switchView.setOnText(str);
    }
    localObject3 = super.getTable(RIGHT_SIDE_TEXT);
    if (localObject3 != LuaNil.nil)
    {
      if ((localObject3 instanceof String)) {
        str = (String)localObject3;
      } else {
        str = localObject3.toString();
      }
      this.switchView.setOffText(str);
    }
    localObject3 = super.getTable(KEY_SKIN);
    if (localObject3 != LuaNil.nil)
    {
      // When the skin cannot be resolved to a style, the view keeps its default style.
      CellStyle localSkinStyle = ThemeManager.resolveStyle(localObject3);
      if (localSkinStyle != null) {
        this.switchView.setStyle(localSkinStyle);
      }
    }
    localObject3 = super.getTable("highlightOnParentFocus");
    if (localObject3 != LuaNil.nil) {
      this.switchView.setDuplicateState(((Boolean)localObject3).booleanValue());
    }
    // Visibility defaults to shown; a shown switch gets 0, which is View.VISIBLE, and a hidden one
    // gets whatever toViewVisibility(false) returns.
    boolean bool = true;
    localObject3 = super.getTable(KEY_IS_VISIBLE);
    if (localObject3 != LuaNil.nil) {
      bool = ((Boolean)localObject3).booleanValue();
    }
    if (bool) {
      this.switchView.setContainerVisibility(VISIBILITY_MODE_GONE, 0);
    } else {
      this.switchView.setContainerVisibility(VISIBILITY_MODE_GONE, toViewVisibility(false));
    }
    localObject3 = super.getTable(KEY_MATCH_PARENT_HEIGHT);
    if ((localObject3 != LuaNil.nil) && (((Boolean)localObject3).booleanValue())) {
      this.switchView.setFillHeight(true);
    }
    localObject3 = super.getTable(KEY_CONTENT_ALIGNMENT);
    if (localObject3 != LuaNil.nil) {
      // alignment index 1..9 mapped to Gravity flags, centered otherwise
      switch (((Double)localObject3).intValue())
      {
      // Any value outside 1 to 9 centers the view, and so does 5.
      default: 
        this.switchView.setLayoutGravity(17);
        break;
      // Values 1 to 9 form a 3x3 grid read row by row: for example 1 gives TOP|LEFT (48 + 3 = 51),
      // 6 gives CENTER_VERTICAL|RIGHT (16 + 5 = 21) and 9 gives BOTTOM|RIGHT (80 + 5 = 85).
      case 9: 
        this.switchView.setLayoutGravity(85);
        break;
      case 8: 
        this.switchView.setLayoutGravity(81);
        break;
      case 7: 
        this.switchView.setLayoutGravity(83);
        break;
      case 6: 
        this.switchView.setLayoutGravity(21);
        break;
      case 5: 
        this.switchView.setLayoutGravity(17);
        break;
      case 4: 
        this.switchView.setLayoutGravity(19);
        break;
      case 3: 
        this.switchView.setLayoutGravity(53);
        break;
      case 2: 
        this.switchView.setLayoutGravity(49);
        break;
      case 1: 
        this.switchView.setLayoutGravity(51);
      }
    }
    localObject3 = super.getTable(KEY_MARGIN);
    if (localObject3 != LuaNil.nil) {
      this.switchView.setSwitchMargins(getMarginPixels(localObject3, this.parentWidget));
    }
    localObject3 = super.getTable(KEY_PADDING);
    if (localObject3 != LuaNil.nil) {
      this.switchView.applyPadding(getPaddingPixels(localObject3, this.parentWidget));
    }
    localObject3 = super.getTable(KEY_ACCESSIBILITY);
    // The hidden flag is encoded as 0 for true, 1 for false and -1 when it is absent, and it is
    // passed along with the accessibility text, which falls back to null.
    if ((localObject3 != LuaNil.nil) && ((localObject3 instanceof LuaTable)))
    {
      Object localObject4 = ((LuaTable)localObject3).getTable(KEY_A11Y_HIDDEN);
      int i = -1;
      if (localObject4 != LuaNil.nil) {
        if (((Boolean)localObject4).booleanValue()) {
          i = 0;
        } else {
          i = 1;
        }
      }
      this.switchView.setAccessibilityInfo(accessibilityText((LuaTable)localObject3, null), i);
    }
    localObject3 = super.getTable(SELECTED_INDEX);
    // 0 means checked and any other number means unchecked; when the key is absent, 1.0 is stored,
    // so after a build selectedIndex always has a value.
    if (localObject3 != LuaNil.nil)
    {
      if (((Double)localObject3).intValue() == 0) {
        this.switchView.setChecked(true);
      } else {
        this.switchView.setChecked(false);
      }
    }
    else
    {
      super.setTable(SELECTED_INDEX, 1.0D);
      this.switchView.setChecked(false);
    }
    // Must come before setWeight, because setWeight only touches the view once viewState is
    // VIEW_BUILT.
    this.viewState = VIEW_BUILT;
    if (this.weightRequested) {
      setWeight();
    }
    // The listeners are attached only after the initial setChecked, so building the view fires
    // neither onSlide nor the row update.
    this.switchView.setCheckListener(this);
    this.switchView.setOnCheckedChangeListener(this.checkChangeListener);
    onViewBuilt();
    if (KonyMain.reapplyLayoutParams) {
      applyContentDescription(this.switchView);
    }
  }
  
  /**
   * Returns the widget text as a String, or null when the key is nil.
   */
  private String readStringProperty()
  {
    String str = null;
    Object localObject = super.getTable(KEY_WIDGET_TEXT);
    if (localObject != LuaNil.nil)
    {
      if ((localObject instanceof String)) {
        str = (String)localObject;
      } else {
        str = localObject.toString();
      }
      return str;
    }
    return null;
  }
  
  /**
   * Applies a new style and redraws; showProperty passes null here when the skin is cleared.
   */
  public void setDataSource(CellStyle paramSkinStyle)
  {
    this.switchView.setStyle(paramSkinStyle);
    this.switchView.updateDrawables();
  }
  
  /**
   * Drops the view and marks the model unbuilt, so a later build creates a fresh switch.
   */
  public void cleanup()
  {
    super.cleanup();
    if (this.switchView != null) {
      this.switchView.clearContainerBackground();
    }
    this.switchView = null;
    this.viewState = VIEW_NOT_BUILT;
  }
  
  /**
   * The clone gets copies of the table containers, the layout state and the font color, and its
   * visibility is then set again from this widget's isVisible entry.
   */
  public LuaWidget createClone()
  {
    SwitchWidgetModel localSwitchWidgetModel = new SwitchWidgetModel(this);
    localSwitchWidgetModel.copyLayoutState(this);
    localSwitchWidgetModel.resetInstanceState();
    localSwitchWidgetModel.setFontColor(this.fontColor);
    Object localObject = super.getTable(KEY_IS_VISIBLE);
    if ((localObject != LuaNil.nil) && (localObject != null)) {
      localSwitchWidgetModel.setVisibility(((Boolean)localObject).booleanValue());
    }
    return localSwitchWidgetModel;
  }
  
  /**
   * A switch has no children, so both child lookups return null rather than an empty result.
   */
  public LuaWidget getChildWidget(String paramString)
  {
    return null;
  }
  
  public ArrayList<LuaWidget> getChildWidgets()
  {
    return null;
  }
  
  public String getID()
  {
    // Assumes an id entry exists; the nil object would be turned into a string otherwise.
    return super.getTable(KEY_ID).toString();
  }
  
  public LuaWidget getParent()
  {
    return this.parentWidget;
  }
  
  /**
   * Maps the listed property names to type names.
   */
  public Hashtable getProperties()
  {
    Hashtable localHashtable = new Hashtable();
    localHashtable.put(KEY_WIDGET_TEXT, "string");
    localHashtable.put(KEY_SKIN, "table");
    return localHashtable;
  }
  
  public Object getProperty(String paramString)
  {
    return super.getTable(paramString);
  }
  
  public String getType()
  {
    return "Switch";
  }
  
  /**
   * selectedIndex is the key under which this widget's user value is stored.
   */
  public String getDataKey()
  {
    return SELECTED_INDEX;
  }
  
  public boolean holdsUserValue()
  {
    return true;
  }
  
  public String toString()
  {
    return "SwitchWidgetModel: " + getTable(KEY_ID);
  }
  
  public View getWidget()
  {
    // The first result is cached in widgetView. Inside a flex container the bare switch is
    // returned; otherwise the switch is added to its container and the container is returned.
    if (this.widgetView != null) {
      return this.widgetView;
    }
    if (this.viewState == VIEW_NOT_BUILT) {
      buildSwitchView();
    }
    if (isInFlexContainer())
    {
      this.switchView.updateDrawables();
      this.widgetView = this.switchView;
      return this.widgetView;
    }
    this.switchView.addToContainer();
    this.widgetView = this.switchView.getContainer();
    return this.widgetView;
  }
  
  public int getWidth()
  {
    // Always reports a width of 0.
    return 0;
  }
  
  public void handleOrientationChange(int paramInt)
  {
    if (this.viewState == VIEW_NOT_BUILT) {
      return;
    }
    // Padding and margin pixels are computed from the stored values against parentWidget, so they
    // are computed again whenever orientation changes.
    Object localObject = super.getTable(KEY_PADDING);
    if ((localObject != null) && (localObject != LuaNil.nil)) {
      this.switchView.applyPadding(getPaddingPixels(localObject, this.parentWidget));
    }
    localObject = super.getTable(KEY_MARGIN);
    if ((localObject != null) && (localObject != LuaNil.nil)) {
      this.switchView.setSwitchMargins(getMarginPixels(localObject, this.parentWidget));
    }
    this.switchView.onOrientationChanged();
  }
  
  public void setEnabled(boolean paramBoolean)
  {
    // The table is updated even before the view is built, so buildSwitchView picks up the value
    // later.
    this.enabled = paramBoolean;
    super.setTable(KEY_ENABLED, new Boolean(paramBoolean));
    if (this.viewState == VIEW_BUILT) {
      this.switchView.setWidgetEnabled(paramBoolean);
    }
  }
  
  public void setFocus()
  {
    if (this.viewState == VIEW_BUILT)
    {
      // Touch-mode focusability is switched on just long enough for requestFocus to work in touch
      // mode, then switched off again.
      this.switchView.setFocusableInTouchMode(true);
      this.switchView.requestFocus();
      this.switchView.setFocusableInTouchMode(false);
    }
  }
  
  public void setFontColor(Object[] paramArrayOfObject)
  {
    this.fontColor = paramArrayOfObject;
  }
  
  public void setViewHeight(int paramInt)
  {
    if (this.viewState == VIEW_BUILT)
    {
      // Fill-height is turned off first, or the explicit height would be overridden.
      this.switchView.setFillHeight(false);
      this.switchView.setHeight(paramInt);
      this.switchView.refreshLayout();
    }
  }
  
  public void showProperty(Object paramObject1, Object paramObject2)
  {
    if (this.viewState == VIEW_NOT_BUILT) {
      return;
    }
    // Keys are compared by reference after intern(); this matches the string-literal constants
    // such as the four declared above.
    String str = ((String)paramObject1).intern();
    if (str == KEY_IS_VISIBLE)
    {
      if ((paramObject2 != null) && (paramObject2 != LuaNil.nil))
      {
        boolean bool = ((Boolean)paramObject2).booleanValue();
        this.switchView.setContainerVisibility(VISIBILITY_MODE_GONE, toViewVisibility(bool));
      }
    }
    else if (str == KEY_SKIN)
    {
      if ((paramObject2 != null) && (paramObject2 != LuaNil.nil))
      {
        CellStyle localSkinStyle = ThemeManager.resolveStyle(paramObject2);
        if (localSkinStyle != null) {
          setDataSource(localSkinStyle);
        }
      }
      else
      {
        // A nil or null skin resets the style by passing null.
        setDataSource(null);
      }
    }
    else if ((str == KEY_MARGIN) && (paramObject2 != LuaNil.nil))
    {
      this.switchView.setSwitchMargins(getMarginPixels(paramObject2, this.parentWidget));
      this.switchView.refreshLayout();
    }
    else if ((str == KEY_PADDING) && (paramObject2 != LuaNil.nil))
    {
      this.switchView.applyPadding(getPaddingPixels(paramObject2, this.parentWidget));
      this.switchView.refreshLayout();
    }
    else if ((str == KEY_WEIGHT) && (paramObject2 != LuaNil.nil) && (this.weightRequested))
    {
      setWeight();
      this.switchView.refreshLayout();
      if ((this.parentWidget instanceof ManagedEntry))
        ((ManagedEntry)this.parentWidget).refreshTotalWeight();
    }
    else if (str == KEY_ACCESSIBILITY)
    {
      if ((paramObject2 != null) && ((paramObject2 instanceof LuaTable)))
      {
        paramObject1 = ((LuaTable)paramObject2).getTable(KEY_A11Y_HIDDEN);
        int j = -1;
        if (paramObject1 != LuaNil.nil) {
          if (((Boolean)paramObject1).booleanValue()) {
            j = 0;
          } else {
            j = 1;
          }
        }
        // Here the accessibility text falls back to an empty string, and clearing the property
        // resets it to "" with the -1 hidden state.
        this.switchView.setAccessibilityInfo(accessibilityText((LuaTable)paramObject2, ""), j);
      }
      else if ((paramObject2 == null) || (paramObject2 == LuaNil.nil))
      {
        this.switchView.setAccessibilityInfo("", -1);
      }
    }
    else if (str == "highlightOnParentFocus")
    {
      if ((paramObject2 != null) && (paramObject2 != LuaNil.nil)) {
        this.switchView.setDuplicateState(((Boolean)paramObject2).booleanValue());
      } else {
        // Clearing highlightOnParentFocus is treated as false.
        this.switchView.setDuplicateState(false);
      }
      this.switchView.updateDrawables();
    }
    else if (str == SELECTED_INDEX)
    {
      if ((paramObject2 != null) && (paramObject2 != LuaNil.nil))
      {
        // Same rule as the build: 0 checks the switch and any other number unchecks it. A nil
        // value leaves the view unchanged.
        if (((Double)paramObject2).intValue() == 0) {
          this.switchView.setChecked(true);
        } else {
          this.switchView.setChecked(false);
        }
      }
    }
    else if (str == LEFT_SIDE_TEXT)
    {
      if ((paramObject2 != null) && (paramObject2 != LuaNil.nil))
      {
        str = null;
        if ((paramObject2 instanceof String)) {
          str = (String)paramObject2;
        } else {
          str = paramObject2.toString();
        }
        this.switchView.setOnText(str);
      }
    }
    else if (str == RIGHT_SIDE_TEXT)
    {
      if ((paramObject2 != null) && (paramObject2 != LuaNil.nil))
      {
        str = null;
        if ((paramObject2 instanceof String)) {
          str = (String)paramObject2;
        } else {
          str = paramObject2.toString();
        }
        this.switchView.setOffText(str);
      }
    }
    else
    {
      // Keys not handled here are passed to the base class.
      super.showProperty(str, paramObject2);
      return;
    }
  }
  
  public void setTable(Object paramObject1, Object paramObject2)
  {
    // The value is always stored; it is pushed to the view only once the view is built.
    super.setTable(paramObject1, paramObject2);
    if (this.viewState == VIEW_BUILT) {
      showPropertyOnUiThread(paramObject1, paramObject2);
    }
  }
  
  public void setVisibility(boolean paramBoolean)
  {
    super.setTable(KEY_IS_VISIBLE, new Boolean(paramBoolean));
    if (this.viewState == VIEW_BUILT) {
      this.switchView.setContainerVisibility(VISIBILITY_MODE_GONE, toViewVisibility(paramBoolean));
    }
  }
  
  public void setWeight()
  {
    // Records the request so that buildSwitchView and a later weight change apply it after the
    // view exists.
    this.weightRequested = true;
    if (this.viewState == VIEW_BUILT)
    {
      Object localObject = super.getTable(KEY_WEIGHT);
      if (localObject != LuaNil.nil)
      {
        // The stored weight is divided by 100, so 50 becomes 0.5; a zero or negative weight is
        // ignored.
        float f = ((Double)localObject).floatValue();
        if (f > 0.0F) {
          this.switchView.setWeight(f / 100.0F);
        }
      }
    }
  }
  
  public void setViewWidth(int paramInt)
  {
    if (this.viewState == VIEW_BUILT)
    {
      // Sets an explicit width and asks for the layout to be refreshed.
      this.switchView.setWidth(paramInt);
      this.switchView.refreshLayout();
    }
  }
  
  /** A value that the switch reports is stored without being pushed back into it. */
  public void onPropertySet(String key, Object val)
  {
    super.setTable(key, val);
  }

  // Stores a value without triggering the view update done by the overriding setTable.
  public static void setSuperTable(SwitchWidgetModel paramSwitchWidgetModel, Object paramObject1, Object paramObject2)
  {
    paramSwitchWidgetModel.callSuperSetTable(paramObject1, paramObject2);
  }
  
  /**
   * The static helper needs this instance method, because super.setTable can only be called on the
   * instance itself.
   */
  private void callSuperSetTable(Object paramObject1, Object paramObject2)
  {
    super.setTable(paramObject1, paramObject2);
  }
}
