/*
 * Contract an adapter implements so ItemMoveCallback can ask which rows drag and report each drag
 * stage.
 */
package app.tables;

public interface ItemMoveListener {
	
	public static int FIRST = 0;
	public static int SECOND = 1;
	public static int THIRD = 2;
	public static int NONE = -1;
	
    public int getItemCount();
    public boolean isMovable(int position);
    public void updateItemState(int state, int source, int target);
    public void moveItem(int state, int source, int target);

}
