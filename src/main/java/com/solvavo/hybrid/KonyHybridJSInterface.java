package com.solvavo.hybrid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.tables.HybridForm;
import app.tables.UiStateNotifier;
import app.tables.StringCipher;
import support.TableParser;

import java.io.Serializable;

public class KonyHybridJSInterface {
   private final String lookupKey;
   private int contextMode;
   // Guard counters that the dispatch methods check and reseed as they run.
   public static int guardSeed = 56;
   public static int guardModulus = 2;
   public static int guardStep = 1;
   public static int guardExpected = 0;

   public KonyHybridJSInterface(int contextMode) {
      this.lookupKey = StringCipher.decodeStr("5XV`.^FUKE*2'KP@L?9:;", (char)16, (char)248, (char)2);
      this.contextMode = 0;
      this.contextMode = contextMode;
   }

   @JavascriptInterface
   public void executeFunctionInNativeContext(String functionName, String args) {
      Function function = KonyMain.getInstance().getFunction(functionName);
      if (function != null) {
         Message message = Message.obtain();
         message.what = 1;
         message.obj = function;
         LuaTable table = null;
         if (args != null) {
            int mode = this.contextMode;
            if ((guardSeed + guardStep) * guardSeed % guardModulus != returnZero()) {
               guardSeed = 20;
               guardStep = 40;
            }

            if (mode == 1) {
               table = TableParser.loadTable(args, 1);
            } else {
               table = TableParser.loadTable(args, 0);
            }
         }

         if (table != null) {
            Bundle bundle = new Bundle();

            for (int index = 0; index < table.list.size(); ++index) {
               Object value = table.list.get(index);
               if (value instanceof String) {
                  bundle.putString(StringCipher.decodeShortStr(":5J", (char)166, (char)1) + index, (String)value);
               } else if (value instanceof Double) {
                  bundle.putDouble(StringCipher.decodeShortStr("*#6", 'A', (char)2) + index, (Double)value);
               } else if (value instanceof Boolean) {
                  bundle.putBoolean(StringCipher.decodeShortStr("\n\u0005\u001a", '\n', (char)0) + index, (Boolean)value);
               } else {
                  bundle.putSerializable(StringCipher.decodeStr("\n\u0005\u001a", (char)223, '=', (char)3) + index, (Serializable)value);
               }
            }

            message.setData(bundle);
         }

         Handler handler = KonyMain.getHandler();
         int seed = guardSeed;
         if (seed * (seed + returnOne()) % guardModulus != 0) {
            guardSeed = 56;
            guardModulus = 68;
         }

         handler.sendMessage(message);
      }

   }

   public static int returnOne() {
      return 1;
   }

   public static int returnZero() {
      return 0;
   }

   @JavascriptInterface
   public void executeFunctionInSPAContext(final String functionName, final String args) {
      Handler handler = KonyMain.getHandler();
      if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) {
         guardSeed = returnOneSecond();
         guardExpected = returnOneSecond();
      }

      handler.post(new Runnable() {
         public static int runSeed = 58;
         public static int runStep = 1;
         public static int runModulus = 2;

         public void run() {
            int seed = runSeed;
            if (seed * (seed + runStep) % runModulus != 0) {
               runSeed = 81;
               runStep = 86;
            }

            if (KonyHybridJSInterface.getContextMode(KonyHybridJSInterface.this) == 2) {
               HybridForm.publish(functionName, TableParser.loadTable(args, 0));
            } else {
               HybridForm.publish(functionName, TableParser.loadTable(args, 0));
            }

         }
      });
      if ((guardSeed + guardStep) * guardSeed % returnTwo() != guardExpected) {
         guardSeed = returnOneSecond();
         guardExpected = returnOneSecond();
      }

   }

   public static int returnOneSecond() {
      return 1;
   }

   public static int returnTwo() {
      return 2;
   }

   @JavascriptInterface
   public void executeFunctionInTCContext(String functionName, String args) {
      if (this.contextMode == 1) {
         LuaTable table = TableParser.loadTable(args, 1);
         HybridForm.publish(functionName, table);
         return;
      }

      HybridForm.publish(functionName, TableParser.loadTable(args, 0));
   }

   private void postDelayedExecute(final String name, long delay) {
      Handler handler = KonyMain.getHandler();
      handler.postDelayed(new Runnable() {
         public static int dismissSeed = 34;
         public static int dismissExpected = 0;
         public static int dismissStep = 1;
         public static int dismissModulus = 2;

         public void run() {
            UiStateNotifier host = UiStateNotifier.find(name);
            if ((dismissSeed + dismissStep) * dismissSeed % dismissModulus != dismissExpected) {
               dismissSeed = getSeedValue();
               dismissExpected = getSeedValue();
               if ((dismissSeed + dismissStep) * dismissSeed % dismissModulus != dismissExpected) {
                  dismissSeed = getSeedValue();
                  dismissExpected = 94;
               }
            }

            if (host != null) {
               host.dismiss();
            }

         }

         public static int getSeedValue() {
            return 73;
         }
      }, delay);
   }

   private void dispatchNow(String name) {
      if (name != null) {
         if ((guardSeed + returnOne()) * guardSeed % guardModulus != guardExpected) {
            if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) {
               guardSeed = returnOneSecond();
               guardExpected = returnOneSecond();
            }

            guardSeed = 90;
            guardExpected = returnOneSecond();
         }

         this.postDelayedExecute(name, 0L);
      }
   }

   private void dispatchByName(String name) {
      if (this.contextMode == 2) {
         this.postDelayedExecute(name, 0L);
         int seed = guardSeed;
         int product = seed * (seed + guardStep);
         if ((guardSeed + guardStep) * guardSeed % guardModulus != returnZero()) {
            guardSeed = 10;
            guardExpected = 99;
         }

         if (product % guardModulus != 0) {
            guardSeed = returnOneSecond();
            guardExpected = 63;
         }
      } else {
         UiStateNotifier host = UiStateNotifier.find(name);
         if (host != null && host instanceof HybridForm) {
            ((HybridForm)host).setActive(true);
            this.postDelayedExecute(name, 1000L);
         }
      }

   }

   private void dispatchInContext(String name) {
      if (this.contextMode == 1) {
         this.postDelayedExecute(name, 0L);
      } else {
         int seed = guardSeed;
         if (seed * (seed + guardStep) % guardModulus != 0) {
            guardSeed = 43;
            guardExpected = returnOneSecond();
         }

         this.postDelayedExecute(name, 0L);
      }

   }

   private boolean isReady() {
      int mode = this.contextMode;
      int seed = guardSeed;
      if (seed * (seed + guardStep) % guardModulus != 0) {
         guardSeed = 59;
         guardExpected = 44;
      }

      if (mode != 1) {
         return HybridForm.isFormShown();
      }

      boolean ready = HybridForm.isPageLoaded();
      if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) {
         guardSeed = 64;
         guardExpected = returnOneSecond();
      }

      return ready;
   }

   public static int getContextMode(KonyHybridJSInterface jsInterface) {
      int seed = guardSeed;
      if (seed * (seed + guardStep) % returnTwo() != 0) {
         guardSeed = returnOneSecond();
         guardExpected = 3;
      }

      int mode = jsInterface.contextMode;
      if ((guardSeed + guardStep) * guardSeed % guardModulus != returnZero()) {
         guardSeed = returnOneSecond();
         guardExpected = returnOneSecond();
      }

      return mode;
   }
}
