/*
 * Dispatches Lua's table.insert, remove, sort, concat and getn by method index, after checking
 * that the first argument is a LuaTable. Positions are 1-based and map onto the table's list part,
 * and integer() truncates number arguments to int. Errors surface as LuaError, with code 100 for a
 * wrong argument count in insert and 101 for bad types or values.
 */
package com.solvavo.api;

import app.tables.DefaultLibrary;
import app.tables.QuickSort;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The Lua table library; it works on the list part of a table (keys 1..n).
 */
public class TableLib implements Library {

    public static final String[] methodNames = {"insert", "remove", "sort", "concat", "getn"};

    public String getNameSpace() {
        return "table";
    }

    public String[] getMethods() {
        return methodNames;
    }

    public Object[] execute(int methodIndex, Object[] args) {
        // The name is used only in error messages; an out-of-range index gives an empty name but
        // still goes through the table check.
        String name = methodIndex < methodNames.length ? methodNames[methodIndex] : "";
        LuaTable t = table(args, name);
        int n = args == null ? 0 : args.length;
        switch (methodIndex) {
            case 0: {
                if (n != 2 && n != 3) {
                    throw new LuaError(100, "Error", "wrong number of arguments to 'insert'");
                }
                // Example: with t = {a,b,c}, insert(t,2,x) gives e = 4; the loop sets t[4]=c and
                // t[3]=b, then t[2]=x, leaving {a,x,b,c}. pos is not range-checked, so a pos past
                // e skips the loop and just sets that key.
                int e = t.size() + 1;
                int pos = n == 2 ? e : integer(args, 1, name);
                // shift t[pos..e-1] up by one, as Lua does
                for (int i = e; i > pos; i--) {
                    t.setTable(new Double(i), t.getTable(new Double(i - 1)));
                }
                // The inserted value is always the last argument, whether or not a position was
                // given.
                t.setTable(new Double(pos), args[n - 1]);
                return null;
            }
            case 1: {
                int e = t.size();
                // pos defaults to the last index, so remove(t) on {a,b,c} returns c; an empty
                // table has e = 0 and returns no values.
                int pos = DefaultLibrary.arg(args, 1) == LuaNil.nil ? e : integer(args, 1, name);
                if (pos < 1 || pos > e) {
                    return null;
                }
                // the list shifts down; no key past it can be in the map, so it stays a list
                return new Object[] {t.list.remove(pos - 1)};
            }
            case 2: {
                Object comparator = DefaultLibrary.arg(args, 1);
                // Sorts a copy of the list part and writes it back by index, so only keys 1..n are
                // reordered.
                Object[] values = t.list.toArray();
                if (comparator instanceof Function) {
                    try {
                        QuickSort.sortWith(values, (Function) comparator);
                    } catch (StackOverflowError error) {
                        // a comparator that is not a strict order keeps QuickSort from ending
                        throw new LuaError(101, "Error", "invalid order function for sorting");
                    }
                } else if (comparator == LuaNil.nil) {
                    for (int i = 1; i < values.length; i++) {
                        // Every element is checked against the first: all numbers or all strings
                        // pass and any mix throws, while lists of zero or one element skip the
                        // check.
                        if (!(values[i] instanceof Double && values[0] instanceof Double)
                                && !(values[i] instanceof String && values[0] instanceof String)) {
                            throw new LuaError(101, "Error", "attempt to compare " + DefaultLibrary.type(values[0])
                                    + " with " + DefaultLibrary.type(values[i]));
                        }
                    }
                    QuickSort.sort(values);
                } else {
                    throw new LuaError(101, "Error", "bad argument #2 to 'sort' (function expected)");
                }
                for (int i = 0; i < values.length; i++) {
                    t.list.setElementAt(values[i], i);
                }
                return null;
            }
            case 3: {
                Object sep = DefaultLibrary.arg(args, 1);
                if (!(sep == LuaNil.nil || sep instanceof String || sep instanceof Double)) {
                    throw new LuaError(101, "Error", "bad argument #2 to 'concat' (string expected, got "
                            + DefaultLibrary.type(sep) + ")");
                }
                // i defaults to 1 and j to the size; if i > j the loop never runs and the result
                // is an empty string. Example: {"a","b","c"} with sep "-" and i = 2 gives "b-c".
                int i = DefaultLibrary.arg(args, 2) == LuaNil.nil ? 1 : integer(args, 2, name);
                int j = DefaultLibrary.arg(args, 3) == LuaNil.nil ? t.size() : integer(args, 3, name);
                StringBuilder out = new StringBuilder();
                for (int k = i; k <= j; k++) {
                    Object v = t.getTable(new Double(k));
                    // A missing entry, or one that is neither string nor number, throws with its
                    // index instead of ending the loop early.
                    if (!(v instanceof String || v instanceof Double)) {
                        throw new LuaError(101, "Error", "invalid value (at index " + k + ") in table for 'concat'");
                    }
                    out.append(k > i && sep != LuaNil.nil ? DefaultLibrary.tostring(sep) : "").append(DefaultLibrary.tostring(v));
                }
                return new Object[] {out.toString()};
            }
            case 4:
                return new Object[] {new Double(t.size())};
        }
        // Indexes past 4 return no values.
        return null;
    }

    private static LuaTable table(Object[] args, String name) {
        Object value = DefaultLibrary.arg(args, 0);
        if (!(value instanceof LuaTable)) {
            throw new LuaError(101, "Error", "bad argument #1 to '" + name + "' (table expected, got "
                    + DefaultLibrary.type(value) + ")");
        }
        return (LuaTable) value;
    }

    private static int integer(Object[] args, int i, String name) {
        Object value = DefaultLibrary.arg(args, i);
        if (!(value instanceof Double)) {
            throw new LuaError(101, "Error", "bad argument #" + (i + 1) + " to '" + name + "' (number expected, got "
                    + DefaultLibrary.type(value) + ")");
        }
        // The cast truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1; the error reports
        // position i + 1 because args is zero-based.
        return (int) ((Double) value).doubleValue();
    }
}
