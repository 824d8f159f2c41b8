/*
 * Holds one menu entry (id, title, click callback, display preference, enabled flag and item
 * type), built either from a script table or from direct arguments. The constructors and the id,
 * title and callback setters throw an Exception on a null value. The display preference is kept
 * between SHOW_IF_ROOM and SHOW_ALWAYS, falling back to SHOW_IF_ROOM. getItemType turns the stored
 * type into a different number on SDK level 11 and above.
 */
package app.tables;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.Vector;

public class MenuItem2
{
      public static final String KONY_MENU_ITEM_NAME = "KonyMenuItem";
      public static int SHOW_IF_ROOM = 0;
      public static int SHOW_NEVER = 1;
      public static int SHOW_ALWAYS = 2;
      /**
       * The static initializer switches this to the camel-case spelling when
       * KonyMain.isCamelCaseKeys() is true, so read the field rather than hard-coding either
       * spelling.
       */
      public static String SHOW_AS_FLAG_KEY = "showasflag";
      public static int TYPE_ACTION = 1;
      public static int TYPE_CHECKABLE = 2;
      public static int TYPE_TOGGLE = 3;
      public static int TYPE_COLLAPSED = 4;
      public static int TYPE_HIDDEN = 5;
      public int itemType = TYPE_ACTION;
      public String menuId;
      public String title;
      public int showAsAction;
      public Object onClick;
      public String iconName;
      public Bitmap bitmap;
      public Drawable drawable;
      public boolean enabled;

      static
      {
        if (KonyMain.isCamelCaseKeys())
        SHOW_AS_FLAG_KEY = "showAsFlag";
      }


      /**
       * A non-empty positional list wins and supplies entries 0, 1 and 3, skipping index 2.
       * Otherwise the map keys id, text and onclick are read. A null table, or one with both parts
       * empty, leaves all three values null, so the id check throws.
       */
      public MenuItem2(LuaTable table, int showAsAction)
      throws Exception
      {
        String id = null;
        String text = null;
        Object callback = null;
        if ((table != null) && (table.list.size() > 0)){
            Vector list = table.list;
            id = (String)list.elementAt(0);
            text = (String)list.elementAt(1);
            // A list shorter than four entries makes elementAt throw before any null check, and a
            // non-String id or title fails the cast.
            callback = list.elementAt(3);
        }else{
           if ((table != null) && (table.map.size() > 0)) {
                Map map = table.map;
                id = (String)map.get("id");
                text = (String)map.get("text");
                callback = map.get("onclick");
           }
        }
        if (id == null){
            throw new Exception("Menu ID is null");
        }
        if (text == null){
            throw new Exception("Menu title is null");
        }
        if (callback == null){
            throw new Exception("Menu callback is null");
        }
        this.menuId = id;
        this.title = text;
        this.onClick = callback;
        this.enabled = true;
        // Out-of-range input is not rejected. For example, 7 or -1 becomes SHOW_IF_ROOM (0).
        if ((showAsAction >= SHOW_IF_ROOM) && (showAsAction <= SHOW_ALWAYS)){
            this.showAsAction = showAsAction;
        }else{
            this.showAsAction = SHOW_IF_ROOM;
        }
      }

      public MenuItem2(String menuId, String title, int showAsAction, Object onClick)
      throws Exception
      {
        if (menuId == null){
            throw new Exception("Menu ID is null");
        }
        if (title == null){
            throw new Exception("Menu title is null");
        }
        if (onClick == null){
            throw new Exception("Menu callback is null");
        }
        this.menuId = menuId;
        this.title = title;
        this.onClick = onClick;
        this.enabled = true;
        if ((showAsAction < SHOW_IF_ROOM) || (showAsAction > SHOW_ALWAYS))
           showAsAction = SHOW_IF_ROOM;
        this.showAsAction = showAsAction;
      }

      /**
       * Below SDK 11 the stored type is returned as is. From 11 on, the five TYPE_ constants are
       * renumbered (1→0, 2→2, 3→1, 4→6, 5→5), and any other value passes through unchanged.
       */
      public int getItemType(){
        //returning proper item type based on android version
          if (KonyMain.sdkVersion >= 11)
          {
            if (this.itemType == TYPE_ACTION){
              return 0;
            }else if (this.itemType == TYPE_CHECKABLE){
              return 2;
            }else if (this.itemType == TYPE_TOGGLE){
              return 1;
            }else if (this.itemType == TYPE_COLLAPSED){
              return 6;
            }else if (this.itemType == TYPE_HIDDEN){
              return 5;
            }
          }
        return this.itemType;
      }

      public String getMenuId(){
        return this.menuId;
      }

      public void setMenuId(String menuId)
      throws Exception
      {
        if (menuId == null){
            throw new Exception("Menu ID is null");
        }
        this.menuId = menuId;
      }

      public String getTitle(){
        return this.title;
      }

      public void setTitle(String title)
      throws Exception
      {
        if (title == null){
            throw new Exception("Menu title is null");
        }
        this.title = title;
      }

      public int getShowAsAction(){
        return this.showAsAction;
      }

      /**
       * Uses the same clamping as the constructors.
       */
      public void setShowAsAction(int showAsAction){
        if ((showAsAction >= SHOW_IF_ROOM) && (showAsAction <= SHOW_ALWAYS)){
            this.showAsAction = showAsAction;
        }else{
            this.showAsAction = SHOW_IF_ROOM;
        }
      }

      public Object getOnClick(){
        return this.onClick;
      }

      public void setOnClick(Object onClick)
      throws Exception
      {
        if (onClick == null){
            throw new Exception("Menu callback is null");
        }
        this.onClick = onClick;
      }

      public void setIconName(String iconName){
        this.iconName = iconName;
      }

      public void setEnabled(boolean enabled){
        this.enabled = enabled;
      }

      public boolean isEnabled(){
        return this.enabled;
      }

      /**
       * Loads the drawable from iconName through CellStyle on each call.
       */
      public Drawable getIcon(){
        return CellStyle.loadDrawable(this.iconName);
      }

      /**
       * Unlike the other setters, this accepts any int without a check.
       */
      public void setItemType(int itemType){
        this.itemType = itemType;
      }
}
