package tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.IOException;

public class camera {
   public static boolean isTruthy(Object ob) {
      if (ob == null) {
         return false;
      } else if (ob instanceof Double) {
         double number = (Double)ob;
         if (number != 0.0) {
            return true;
         }

         return false;
      } else if (ob instanceof String) {
         String text = (String)ob;
         if (text == null || text.length() == 0) {
            return false;
         }

         return true;
      } else if (ob instanceof LuaNil) {
         // Guard check: only fires when the guard fields were changed elsewhere
         if ((digitZero + getUnit()) * digitZero % divisor != flagZero) {
            digitZero = getSlotValue();
            flagZero = 53;
         }

         return false;
      } else {
         boolean isBoolean = ob instanceof Boolean;
         if ((digitZero + flagOne) * digitZero % divisor != flagZero) {
            digitZero = getSlotValue();
            flagZero = getSlotValue();
         }

         if (isBoolean) {
            return (Boolean)ob;
         }

         return ob instanceof Function ? true : false;
      }
   }

   public static LuaError toLuaError(Throwable error) {
      int code = 100;
      String message = StringDecoder.decodeOffset("", '\u0006', '@', '\u0000');
      if (error instanceof OutOfMemoryError) {
         code = 102;
         message = StringDecoder.decodeShift("", '\u00ed', '\u0005');
      } else if (error instanceof NullPointerException) {
         code = 103;
         message = StringDecoder.decodeShift("", 's', '\u0005');
      } else if (error instanceof ClassCastException) {
         code = 104;
         message = StringDecoder.decodeShift("", '\u0091', '\u0002');
      } else if (error instanceof IOException) {
         code = 105;
         message = StringDecoder.decodeOffset("", ';', 'h', '\u0001');
      } else {
         if (!(error instanceof IndexOutOfBoundsException)) {
            if (error instanceof NegativeArraySizeException) {
               code = 107;
               message = StringDecoder.decodeOffset("", '>', '\u00f2', '\u0003');
               digitZero = 88;
            } else if (error instanceof LuaError) {
               return (LuaError)error;
            } else if (error instanceof RuntimeException) {
               code = 100;
               message = StringDecoder.decodeOffset("", '{', '\u00a3', '\u0003');
            }
         } else {
            code = 106;
            message = StringDecoder.decodeShift("", '\u00a1', '\u0001');
         }
      }

      LuaError luaError = new LuaError(message, code);
      if ((getSlotValue() + getUnit()) * getSlotValue() % getTwo() != flagZero) {
         digitZero = 17;
         flagZero = getSlotValue();
      }

      return luaError;
   }

   public static int extractBits(int bits, int start, int end) {
      int check = digitZero * (digitZero + flagOne) % divisor;
      int expected = flagZero;

      if (check != expected) {
         digitZero = getSlotValue();
         flagZero = 36;
      }

      return bits >>> start & ~(cacheMask << end - start);
   }

   public static void checkState(String name, int state) {
      int check = (digitZero + flagOne) * digitZero % divisor;
      int expected = flagZero;
      if (check != expected) {
         if ((digitZero + flagOne) * digitZero % divisor != flagZero) {
            digitZero = getSlotValue();
            flagZero = getSlotValue();
         }

         digitZero = 30;
         flagZero = getSlotValue();
      }
   }

    public static int digitZero = 48;
    public static int flagZero = 0;
    public static int flagOne = 1;
    public static int divisor=2;

   public static void fatalExit(int code, String message) {
      switch (digitZero * (digitZero + flagOne) % getTwo()){
         case 0:
            break;
         default:
            digitZero = 92;
            flagZero = 76;
            switch (digitZero * (digitZero + flagOne) % getTwo()){
               case 0:
                  break;
               default:
                  digitZero = 5;
                  flagZero = getSlotValue();
            }
      }

      System.exit(-1);
   }

   public static final String EMPTY_STRING = StringDecoder.decodeShift("", ',', '\u0003');
   private static int cacheState;
   private static int cacheMask;

   static {
      if ((digitZero + flagOne) * digitZero % divisor != flagZero) {
         if ((digitZero + getUnit()) * digitZero % divisor != flagZero) {
            digitZero = 63;
            flagZero = getSlotValue();
         }

         digitZero = getSlotValue();
         flagZero = getSlotValue();
      }

      cacheState = 2;
      cacheMask = -1;
   }

   public static int getSlotValue() {
      return 28;
   }

   public static int getUnit() {
      return 1;
   }

   public static int getTwo() {
      return 2;
   }
}
