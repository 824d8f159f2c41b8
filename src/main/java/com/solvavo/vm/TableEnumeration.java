/*
 * Enumerates a LuaTable's keys with one 1-based cursor: list-part positions come first as Double
 * keys, then the entries of the keys vector, which starts empty. reset rewinds the cursor.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class TableEnumeration implements Enumeration, Serializable {
   public static final long serialVersionUID = 8980316118785864039L;
   public LuaTable table;
   /**
    * One 1-based cursor spans both the list part and the keys vector.
    */
   public int index = 1;
   public Vector keys;

   public TableEnumeration(LuaTable table) {
      this.keys = new Vector(10);
      this.table = table;
   }

   public boolean hasMoreElements() {
      return this.index <= this.table.size() + this.keys.size();
   }

   public static int twentyFive() {
      return 25;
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

   public Object nextElement() throws NoSuchElementException {
      int current = this.index;
      // Array part first: its positions are returned as numeric keys.
      if (current <= this.table.list.size()) {
         this.index = current + 1;
         return new Double((double)current);
      }

      // With a list of 3, index 4 gives keyIndex 1 and returns keys element 0; index advances even
      // when this then throws.
      int keyIndex = this.index - this.table.list.size();
      ++this.index;
      if (keyIndex <= this.keys.size()) {
         return this.keys.elementAt(keyIndex - 1);
      }

      throw new NoSuchElementException();
   }

   public void reset() {
      this.index = 1;
   }
}
