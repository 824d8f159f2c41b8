/*
 * Lets RecyclerView rows be dragged up and down but never swiped, relaying each drag stage to an
 * ItemMoveListener. When a drag starts the listener gets FIRST with the row's position; each move
 * then reports SECOND with the start position and the current target.
 */
package app.tables;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener adapter = null;
    /**
     * Position of the row that began the drag, shared between getMovementFlags, onSelectedChanged
     * and onMove; -1 before any drag.
     */
    private int selectedPosition = -1;

    // constructor
    public ItemMoveCallback(ItemMoveListener adapter){       
        this.adapter = adapter;
    }

    /**
     * Reports only vertical drag and never swipe. It also records the row's position.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // movable directions flags if movable, set flags else 0
        int swipeFlags = 0;
        int position = -1;
        if(adapter != null){
        	position = viewHolder.getAdapterPosition();
        	selectedPosition = position;
        	if(adapter.isMovable(position)){
        		swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        	}
     	}

        // The first argument is the drag directions and the second is swipe, so rows not movable
        // get 0 for both.
        return makeMovementFlags(swipeFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    	
    	if(adapter != null){  
    		adapter.updateItemState(ItemMoveListener.SECOND, selectedPosition, target.getAdapterPosition());
    		adapter.moveItem(ItemMoveListener.SECOND, source.getAdapterPosition(), target.getAdapterPosition());    		

    	}
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the drag
        // from the new position.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Release calls this with a null holder and the idle state, so only drag start reaches the
        // listener.
        if(adapter != null && viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG){
        	int position = viewHolder.getAdapterPosition();
        	selectedPosition = position;
        	adapter.updateItemState(ItemMoveListener.FIRST, position, -1);
        	adapter.moveItem(ItemMoveListener.FIRST, position, -1);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
