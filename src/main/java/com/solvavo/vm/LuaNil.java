package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import cipher.LightStringCipherSet;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class LuaNil implements Serializable {
   public static LuaNil nil;
   private static String text;

   @Override
   public String toString() {
      return text;
   }

   public static int sixtyNine() {
      return 69;
   }

   public static int one() {
      return 1;
   }

   public static int two() {
      return 2;
   }

   public static int zero() {
      return 0;
   }

   public boolean isFalse() {
      return false;
   }

   @Override
   public int hashCode() {
      return LightStringCipherSet.decodeA("OKO", '\u001f', '>', '\u0001').hashCode();
   }

   @Override
   public boolean equals(Object other) {
      return other == nil;
   }

   public Object resolveInstance() throws ObjectStreamException {
      return nil;
   }

   private Object readResolve() throws ObjectStreamException {
      return resolveInstance();
   }

   static {
      text = LightStringCipherSet.decodeA("737", '\u0089', '>', '\u0003');
      nil = new LuaNil();
      // The text returned by toString is replaced while the runtime flag is set.
      if (KonyMain.isRunning()) {
         text = LightStringCipherSet.decodeB("gogh", '\u00bb', '\u0001');
      }
   }
}
