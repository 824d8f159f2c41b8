package app.tables;

import java.io.Serializable;
import java.util.Stack;

public class ItemHolder implements Serializable {
    public boolean started = false;

    private Stack items = new Stack();
    public boolean closed = false;


    /**
     * Returns the live stack, so pushes and pops by callers change this holder's contents.
     */
    public Stack getItems() {
        return items;
    }

    public static int getBase() {
        return 28;
    }

    public static int getStep() {
        return 1;
    }

    public static int getDivisor() {
        return 2;
    }

    public void reset(){
    }
}
