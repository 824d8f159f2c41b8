/*
 * Serializable, publicly mutable holder of per-node data. Its three array fields start null and
 * are created on demand by their getters, and the static getCode methods just return fixed ints.
 */
package app.tables;

import java.io.Serializable;
import java.util.Vector;

public class Node
implements Serializable {
    public volatile boolean flagged = false;
    public int index = -1;
    public int slot = -1;
    public int[] intData = null;
    public Object[] objectData = null;
    public Node[] children = null;
    public int offset = 0;
    public int limit = 0;
    public int depth = 0;
    public int level = 0;
    public int[] intIndex = null;
    public Vector<Vector<Object>> rows = null;
    public String label = null;
    public static Node sharedNode = null;
    public static int poolSize = 0;

    /**
     * The size counts only on the first call. Afterwards the existing array is returned unchanged,
     * so getIntData(4) then getIntData(10) yields a length-4 array, and getObjectData and
     * getChildren follow the same rule.
     */
    public int[] getIntData(int size) {
        if (this.intData == null) {
            this.intData = new int[size];
        }
        return this.intData;
    }

    public static int getCode17() {
        return 17;
    }

    public static int getCode0() {
        return 0;
    }

    public static int getCode1() {
        return 1;
    }

    public static int getCode2() {
        return 2;
    }

    public Object[] getObjectData(int size) {
        if (this.objectData == null) {
            this.objectData = new Object[size];
        }
        return this.objectData;
    }

    public Node[] getChildren(int size) {
        if (this.children == null) {
            this.children = new Node[size];
        }
        return this.children;
    }
}
