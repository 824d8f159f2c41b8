/*
 * Mutable box around one CellItem; any holder can reassign item.
 */
package app.tables;

public class ItemRef {
    public CellItem item;

    public ItemRef(CellItem item){
        this.item = item;
    }
}
