package app.tables;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public class FileLibrary extends JSLibrary {
   private static String emptyText = "";
   private static final String[] methodNames;

   static {
      emptyText = StringCipher.decipher(emptyText, '\u0082', 'ÿ', '\u0002');
      String[] mnames = new String[]{
            StringCipher.decipher("", '\u00A0', '\u00DC', '\u0001')};

      methodNames = mnames;
   }

   public static int constantZero() {
      return 0;
   }

   public static int constantOne() {
      return 1;
   }

   public static int constantTwo() {
      return 2;
   }

   public static int constantFortyOne() {
      return 41;
   }

   @Override
   public Object[] execute(int fid, Object[] data) {
      DebugGuard.checkDebugger();

      FileEntryObject file = null;
      int len = data.length;
      FileArrayObject instance = null;

      if (len >= 1) {
         instance = (FileArrayObject) data[0];
      }

      if (instance == null) {
         String returnValue = StringCipher.decipher("", '>', ':', '\u0001');
         throw new LuaError(returnValue, 100);
      }
      switch (fid) {
         case 0:
            // The optional second argument selects the file; -1 when it is absent.
            int fileIndex = -1;
            int lastfileid = data.length >= 2 ? ((Double) data[1]).intValue() : fileIndex;
            int actFileId = lastfileid;
            file = instance.getFileObject(actFileId);
            break;
         default:
            break;
      }
      Object[] results_obj_arr;
      if (file != null) {
         results_obj_arr = new Object[1];
         results_obj_arr[0] = file;
         return results_obj_arr;
      }
      return null;
   }

   @Override
   public String getNameSpace() {
      String returnValue;
      returnValue = StringCipher.decipherAlt("", ',', '\u0002');
      return returnValue;
   }

   @Override
   public String[] getMethods() {
      return methodNames;
   }

   @Override
   public Object createInstance(Object[] data, long secstimeout) {
      File[] pictures = (File[]) data[0];
      return new FileArrayObject(pictures, secstimeout);
   }
}
