/*
 * Plain mutable holder of three public int fields, with no behaviour.
 */
package app.tables;

public class IntTriple {
    public int first;     public int second;     public int third; 
}
