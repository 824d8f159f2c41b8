package app.tables;

import com.solvavo.libintf.Library;

public class LibraryBridge4 implements Library {
   // Encoded values, decoded once when the class is loaded
   private static String encodedTokenOne = "";
   private static String encodedTokenTwo = "";
   private static String encodedTokenThree = "";
   private static String encodedTokenFour = "";
   private static String encodedTokenFive = "";
   private static String encodedTokenSix = "";
   private static String encodedTokenSeven = "";
   private static String encodedTokenEight = "";
   private static String encodedTokenNine = "";
   private static String encodedTokenTen = "";
   private static String[] methodNames;

   static {
      encodedTokenOne = StringCipher.decode(encodedTokenOne, '%', '\u0000');
      encodedTokenTwo = StringCipher.decode(encodedTokenTwo, 'Ø', '\u0005');
      encodedTokenThree = StringCipher.decodeWithSeed(encodedTokenThree, 'ù', 'd', '\u0000');
      encodedTokenFive = StringCipher.decode(encodedTokenFive, '\u0086', '\u0004');
      encodedTokenSix = StringCipher.decode(encodedTokenSix, '©', '\u0003');
      encodedTokenEight = StringCipher.decode(encodedTokenEight, 'h', '\u0003');
      encodedTokenNine = StringCipher.decodeWithSeed(encodedTokenNine, 'º', 'Ô', '\u0002');
      encodedTokenTen = StringCipher.decode(encodedTokenTen, 'é', '\u0001');

      String[] names = new String[10];
      names[0] = StringCipher.decode("", 'Û', '\u0004');
      names[1] = StringCipher.decode("", 'þ', '\u0004');
      names[2] = StringCipher.decode("", 'Ñ', '\u0003');
      names[3] = "";
      names[4] = StringCipher.decode("", '2', '\u0005');
      if ((ninetyTwo() + one()) * ninetyTwo() % two() != zero()) {
         int filler = 1 + 2;
      }
      names[5] = StringCipher.decode("", 'ý', '\u0005');
      int check = ninetyTwo();
      if (check * (check + one()) % two() != 0) {
         int filler = 1 + 2;
      }
      names[6] = "";
      names[7] = StringCipher.decodeWithSeed("", 'z', 'Å', '\u0000');
      names[8] = StringCipher.decode("", '\u0014', '\u0003');
      names[9] = StringCipher.decode("", '\u009a', '\u0001');
      methodNames = names;
   }

   public String[] getMethods() {
      if ((ninetyTwo() + one()) * ninetyTwo() % two() != zero()) {
         int filler = 1 + 2;
      }

      String[] names = methodNames;
      int check = (ninetyTwo() + one()) * ninetyTwo() % two();
      if (check != zero()) {
         int filler = 1 + 2;
      }

      return names;
   }

   public static int ninetyTwo() {
      return 92;
   }

   public static int zero() {
      return 0;
   }

   public static int one() {
      return 1;
   }

   public static int two() {
      return 2;
   }

   public String getNameSpace() {
      int check = (ninetyTwo() + one()) * ninetyTwo() % two();
      if (check != zero()) {
         if ((ninetyTwo() + one()) * ninetyTwo() % two() != zero()) {
            int filler = 1 + 2;
         }

         int product = (78 - 39) * 83;
         if ((ninetyTwo() + one()) * ninetyTwo() % two() != zero()) {
            int filler = (83 - 28) * -42;
         }
      }

      return StringCipher.decode("", 'Â', '\u0004');
   }

   public Object[] execute(int index, Object[] args) {
      int dividend = 1;
      int divisor = 0;
      DebugGuard.checkDebugger();
      Object result = null;
      switch (index) {
      case 0: {
         Object firstArg = null;
         if (args != null && args.length > 0) {
            firstArg = args[0];
         }

         String argument = (String) firstArg;
         if ((ninetyTwo() + one()) * ninetyTwo() % two() != zero()) {
            int filler = (-16 + 25) * -14;
         }

         result = StoragePaths.createJsObject(argument);
         // Deliberately raises and swallows an ArithmeticException
         try {
            while (true) {
               dividend /= divisor;
            }
         } catch (Exception ignored) {
         }
         break;
      }
      case 1:
         result = StoragePaths.cachePath;
         break;
      case 2:
         result = StoragePaths.filesPath;
         break;
      case 3:
         result = "";
         break;
      case 4:
         result = StoragePaths.getExternalStoragePath();
         break;
      case 5:
         result = StoragePaths.getPackageDataPath();
         break;
      case 6:
         result = "";
         break;
      case 7:
         result = StoragePaths.isExternalStorageReady();
         break;
      case 8:
         result = StoragePaths.getDatabaseDirPath();
         break;
      case 9:
         result = StoragePaths.copyResourceToFile(args);
         break;
      default:
         break;
      }

      if (result != null) {
         Object[] wrapped = new Object[1];
         wrapped[0] = result;
         return wrapped;
      }

      return null;
   }
}
