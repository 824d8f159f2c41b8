/*
 * Exposes four notification-settings operations under a fixed namespace, routing each call by its
 * position in METHOD_NAMES to a static method of NotificationSettingsActions.
 */
package app.tables;

import com.solvavo.libintf.Library;

public class NotificationSettingsLibrary implements Library {
   public static final String[] METHOD_NAMES = new String[]{"createAction", "createCategory", "registerCategory", "setProperties"};

   public String[] getMethods() {
      return METHOD_NAMES;
   }

   public String getNameSpace() {
      return "kony.notificationsettings";
   }

   /**
    * The index follows METHOD_NAMES order. Indexes 2 and 3 (registerCategory and setProperties)
    * return nothing, so the result stays null for them, as it does for any index outside 0–3.
    */
   public Object[] execute(int methodIndex, Object[] args) {
      Object[] result = null;
      switch(methodIndex) {
      case 0:
         result = NotificationSettingsActions.createAction(args);
         break;
      case 1:
         result = NotificationSettingsActions.createCategory(args);
         break;
      case 2:
         NotificationSettingsActions.registerCategory(args);
         break;
      case 3:
         NotificationSettingsActions.setProperties(args);
      }

      return result;
   }
}
