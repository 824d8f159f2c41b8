/*
 * Builds add, remove and move animation holders for the rows of a RecyclerView table, configuring
 * each from the Lua "definition", "callbacks" and "config" tables stored on the row holder. It
 * also runs change and batch animations when called directly. Two shared fields link the steps:
 * animationMode records whether the last holder created was an add or a remove, and rowAnimator
 * keeps the last remove's animator so a move bound after it runs for the same time. While a Lua
 * callback is set, adds and changes are reported to it with the row's section and row index and
 * the first and last visible rows, and moves that follow an add are skipped. Each holder's bind
 * starts its animation and attaches the base class listener; unbind cancels it and resets the
 * view.
 */
package app.tables;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Supplies add, remove and move animations for table rows from the Lua animation tables held on
 * each RecyclerBaseAdapter.RowViewHolder, and reports row events to an optional Lua callback.
 */
public class RowAnimator extends PendingItemAnimator {

	/**
	 * The add path stores MODE_REMOVE and the remove path stores MODE_ADD; createMoveAnimation and
	 * MoveHolder.bind test the values in that same pairing.
	 */
	private final int MODE_REMOVE = 0;
    private final int MODE_ADD = 1;
    private final int MODE_NONE = -1;

    private final DefaultWidget widget;
    private final RecyclerView recyclerView;
    /**
     * Set by RemoveHolder.bind to the remove animation's animator, or to null when the row has no
     * itemTable; MoveHolder.bind copies its timing.
     */
    private ValueAnimator rowAnimator = null;
    private SectionModel sectionIndexer;
    /**
     * Called as a Lua Function by notifyCallback; while it is non-null, changes are reported
     * instead of animated and moves after an add are skipped.
     */
    private Object callback = null;
    /**
     * Starts as MODE_NONE, so a move created before any add or remove is neither skipped nor
     * timed, and its bind cancels it.
     */
    private int animationMode=MODE_NONE;
    /**
     * Keys of the position tables passed to the callback, each holding an index stored as a
     * Double.
     */
    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY = "rowIndex";

	public RowAnimator(LuaWidget target, RecyclerView recyclerView, SectionModel indexer) {
       
		// The target must be a DefaultWidget or the cast throws; it is passed as the first
		// callback argument.
		widget = (DefaultWidget) target;
		sectionIndexer = indexer;
        this.recyclerView = recyclerView;
        
        setSupportsChangeAnimations(false);
    }

    @Override
    public ItemHolder.ButtonHolder createAddAnimation(RecyclerBaseAdapter.RowViewHolder holder) {
        View itemView = holder.itemView;
        // Add animations set MODE_REMOVE; while a callback is set, moves created after this are
        // skipped by createItemHolder.ImageHolder.
        animationMode = MODE_REMOVE;

        class AddHolder extends ItemHolder.ButtonHolder {

            public AddHolder(RecyclerView.ViewHolder holder) {
                super(holder);
            }

            @Override
            public void bind(Animator.AnimatorListener listener) {
            	
            	Object animationdef = null; 
            	Object animationcbs = null; 
            	Object config = null;
            	
                // rowIndex picks the source table: 0 uses dataTable and 2 uses eventTable. Any
                // other value, such as the 3 set by animateChange2 or the 5 set by animateRows2,
                // leaves all three values null.
                if(holder.rowIndex == 0 && holder.dataTable!=null)
                {
                	animationdef = holder.dataTable.getTable("definition");
                	animationcbs = holder.dataTable.getTable("callbacks");
                    config = holder.dataTable.getTable("config");
                }
            	else if(holder.rowIndex == 2 && holder.eventTable!=null)
            	{
            		animationdef = holder.eventTable.getTable("definition");
                	animationcbs = holder.eventTable.getTable("callbacks");
                    config = holder.eventTable.getTable("config");
            	}
            		
            	holder.item.keepAnimation(animationdef, config, animationcbs,false);
                holder.item.prepareAnimation();
                holder.itemView.setAlpha(1); //reset alpha value on view to 1 before animating from 0 to 1
                BaseSplitHandler handler = holder.item.getAnimationHandler();
                if (handler!=null) {
                    ((ValueAnimator)handler.getAnimator()).addListener(listener);
                    // Kept in tag so unbind can cancel the running animation.
                    tag = AnimationFactory.startAnimation(config, handler);
                    // Only rowIndex 2 reports event 2; every other index, including 0 and the
                    // unmatched ones, reports event 0.
                    if(holder.rowIndex != 2)
                    {
	                    notifyCallback(holder, 0);
                    }
                    else
                    {
	                    notifyCallback(holder, 2);
                    }
                } else {
                    // With no handler nothing runs, so the holder is passed to
                    // cancelRunningAnimation instead of waiting for a listener that never fires.
                    cancelRunningAnimation(this);
                }
            }

            @Override
            public void unbind() {
                // Only ObjectAnimator and AnimatorSet results are cancelled; any other tag value
                // is left running.
                if (tag instanceof ObjectAnimator) {
                    ((ObjectAnimator)tag).cancel();
                } else if (tag instanceof AnimatorSet) {
                    ((AnimatorSet)tag).cancel();
                }
                // An add ended before bind ran still has the alpha 0 that prepareForAdd set.
                holder.itemView.setAlpha(1);
            }
        };
        return new AddHolder(holder);
    }

    @Override
    public ItemHolder.TextHolder createRemoveAnimation(RecyclerBaseAdapter.RowViewHolder holder) {
        View itemView = holder.itemView;
        animationMode = MODE_ADD;
        class RemoveHolder extends ItemHolder.TextHolder {

            public RemoveHolder(RecyclerView.ViewHolder holder) {
                super(holder);
            }

            @Override
            public void bind(Animator.AnimatorListener listener) 
            {
            	if(holder.itemTable!=null)
            	{
	            	Object animationdef = holder.itemTable.getTable("definition");
	            	Object animationcbs = holder.itemTable.getTable("callbacks");
	                Object config = holder.itemTable.getTable("config");
	            	
	            	holder.item.keepAnimation(animationdef, config,animationcbs, false);
	                holder.item.prepareAnimation();
	                BaseSplitHandler handler = holder.item.getAnimationHandler();
	                if (handler!=null) {
	                    // Stored so moves bound after this remove can run for the same duration,
	                    // delay and repeat count.
	                    rowAnimator= (ValueAnimator) handler.getAnimator();
	                    rowAnimator.addListener(listener);
	                    tag = AnimationFactory.startAnimation(config, handler);
	                } else {
	                    cancelRunningAnimation(this);
	                }
            	}
            	else
            	{
            		// Cleared so a later move does not copy the timing of an earlier remove.
            		rowAnimator = null;
            		cancelRunningAnimation(this);
            	}
            }

            @Override
            public void unbind() {
                if (tag instanceof ObjectAnimator) {
                    ((ObjectAnimator)tag).cancel();
                } else if (tag instanceof AnimatorSet) {
                    ((AnimatorSet)tag).cancel();
                }
            }
        };
        return new RemoveHolder(holder);
    }

    @Override
    public ItemHolder.ImageHolder createMoveAnimation(RecyclerBaseAdapter.RowViewHolder holder, int fromX, int fromY, int toX, int toY) {
            View itemView = holder.itemView;
            // Only leftward or upward shifts get an offset. For example, fromY 300 and toY 200
            // give deltaY 100, so the view starts 100 pixels below its new slot; fromY 100 and toY
            // 200 give 0, and the view appears at its new place at once.
            int deltaX = fromX-toX > 0 ? fromX-toX : 0 ;
            int deltaY = fromY -toY> 0 ? fromY -toY : 0;

            // A null holder means no move animation for this row.
            if(callback!=null && animationMode == MODE_REMOVE)
            	return null;
                
        	// The offset is never animated back to zero; it stays until unbind or resetMoveState
        	// clears it.
        	itemView.setTranslationX(deltaX);
        	itemView.setTranslationY(deltaY);

        	class MoveHolder extends ItemHolder.ImageHolder {
        		public MoveHolder(RecyclerView.ViewHolder holder) {
        			super(holder);
        		}

        		@Override
        		public void bind(Animator.AnimatorListener listener) {
        			// Moves are timed only after a remove whose animator was kept; after an add or
        			// with no remover, the move is cancelled at once.
        			if(animationMode == MODE_ADD && rowAnimator != null)
        				startRowAnimator(this, rowAnimator, listener);
                    else
                        cancelRunningAnimation(this);

        		}

        		@Override
        		public void unbind() {
        			if (tag instanceof ObjectAnimator) {
        				((ObjectAnimator) tag).cancel();
        			}
        			// Clears the offset set in createMoveAnimation so the recycled view is not
        			// drawn displaced.
        			itemView.setTranslationX(0);
        			itemView.setTranslationY(0);
        		}
        	}
        	return new MoveHolder(holder);
    }

	@Override
	public void prepareForAdd(RecyclerBaseAdapter.RowViewHolder holder) {
		// Only rows with a dataTable or eventTable are hidden; AddHolder.bind sets alpha back to 1
		// before animating.
		if (holder.dataTable != null || holder.eventTable!=null) {
			holder.itemView.setAlpha(0); // Set alpha to 0 before add animation starts
		}
	}

    /**
     * Removal needs no preparation here, because RemoveHolder.bind configures the whole animation.
     */
    @Override
    public void prepareForRemove(RecyclerBaseAdapter.RowViewHolder holder) {
	
    }

    @Override
    public void resetAddState(RecyclerBaseAdapter.RowViewHolder holder) {
	
    }

    @Override
    public void prepareForMove(RecyclerBaseAdapter.RowViewHolder holder) {
	
    }

    /** The removed row's view goes back to the list shown and moved back, for the row bound to it next. */
    @Override
    public void resetRemoveState(RecyclerBaseAdapter.RowViewHolder holder) {
        View itemView = holder.itemView;
        itemView.setAlpha(1);
        itemView.setTranslationX(0);
        itemView.setTranslationY(0);
    }

	@Override
	public void resetMoveState(RecyclerBaseAdapter.RowViewHolder holder) {
		View itemView = holder.itemView;
		// Undoes the offset from createMoveAnimation when a move is ended or skipped.
		itemView.setTranslationX(0);
        itemView.setTranslationY(0);
	}

    private void startRowAnimator(ItemHolder holder, ValueAnimator animator, Animator.AnimatorListener listener)
    {
        // With no property values this animator changes nothing on the view; it only delivers the
        // listener's start and end on the remove animation's schedule.
        ObjectAnimator dummyAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.holder.itemView,new PropertyValuesHolder[0]);
        // For a remove of 300 ms with a 100 ms start delay and a repeat count of 0, the listener
        // hears the end after about 400 ms.
        dummyAnimator.setDuration(animator.getDuration());
        dummyAnimator.addListener(listener);
        dummyAnimator.setStartDelay(animator.getStartDelay());
        dummyAnimator.setRepeatCount(animator.getRepeatCount());
        dummyAnimator.start();
    }

    public void animateChange2(Object oldAnimation, Object newAnimation, RecyclerBaseAdapter.RowViewHolder holder1, RecyclerBaseAdapter.RowViewHolder holder2) {

        if (callback != null) {
            // report the change to the callback instead of animating it
            notifyCallback(holder1, 3);
        } else {
            // oldAnimation must be a LuaTable or the casts throw; newAnimation and holder2 play no
            // part in either branch.
            if (oldAnimation != null) {
                Object animationdef = ((LuaTable) oldAnimation).getTable("definition");
                Object animationcbs = ((LuaTable) oldAnimation).getTable("callbacks");
                Object config = ((LuaTable) oldAnimation).getTable("config");

                holder1.item.keepAnimation(animationdef, config, animationcbs, false);
                holder1.item.prepareAnimation();
                BaseSplitHandler handler = holder1.item.getAnimationHandler();
                // Index 3 matches neither 0 nor 2, so a later AddHolder.bind on this holder passes
                // null tables and reports event 0.
                holder1.rowIndex = 3;
                if (handler!=null) {
                    // The returned animation is not kept; cancelAnimation stops it through the
                    // item's handler.
                    AnimationFactory.startAnimation(config, handler);
                }
            }
        }
    }

    public void cancelAnimation(RecyclerBaseAdapter.RowViewHolder rowHolder) {
        BaseSplitHandler handler = rowHolder.item.getAnimationHandler();
        if(handler!=null){
            // The handler's animator must be a ValueAnimator or the cast throws.
            ValueAnimator animator = (ValueAnimator) handler.getAnimator();
            if(animator!=null)
            {
                animator.cancel();
            }
        }
    }

    public void animateRows2(Vector<Object> pathList, LuaTable params) {
        Object animationdef = null;
        Object animationcbs = null;
        Object config = null;
        Object animation = params.getTable("animation");
        // With no animation entry the call does nothing, but a definition that is nil raises
        // LuaError 11001.
        if (animation == null || animation == LuaNil.nil)
            return;
        animationdef = ((LuaTable) animation).getTable("definition");
        if (animationdef == LuaNil.nil)
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        animationcbs = ((LuaTable) animation).getTable("callbacks");
        config = ((LuaTable) animation).getTable("config");

        // Entries that are neither RecyclerBaseAdapter.RowViewHolder nor LuaWidget leave a null slot in the handler array.
        if(pathList.size()>0){
            BaseSplitHandler[] handler = new BaseSplitHandler[pathList.size()];
            int i=0;
            for(Object path:pathList)
            {
                if(path instanceof RecyclerBaseAdapter.RowViewHolder)
                {
                    RecyclerBaseAdapter.RowViewHolder rowHolder = (RecyclerBaseAdapter.RowViewHolder) path;
                    rowHolder.item.keepAnimation(animationdef, config, animationcbs, false);
                    rowHolder.item.prepareAnimation();
                    // Index 5 makes a later AddHolder.bind on this holder pass null tables and
                    // report event 0.
                    rowHolder.rowIndex = 5;
                    handler[i] = rowHolder.item.getAnimationHandler();
                }
                else if(path instanceof LuaWidget)
                {
                    // This local shadows the widget field; the field passed to callbacks is
                    // unchanged.
                    LuaWidget widget = (LuaWidget) path;
                    widget.keepAnimation(animationdef,config,animationcbs,false);
                    widget.prepareAnimation();
                    handler[i] = widget.getAnimationHandler();
                }
                i++;
                animationcbs= null; //callback to be made only for the first one
            }
            // For pathList [row, "x", widget], the handler array is [h0, null, h2], and only the
            // row receives the callbacks table.
            AnimationFactory.startAnimations(config, handler);
        }
    }

    public void notifyCallback(RecyclerBaseAdapter.RowViewHolder holder, int event) {
        if (callback == null)
            return;

        LuaTable callbackRowTable = null;
        // A row with its own styleTable sends that table as is; otherwise a table is built from
        // the adapter position.
        if (holder.styleTable == null) {
            callbackRowTable = new LuaTable();
            int position = holder.getAdapterPosition();
            int[] indexPath = sectionIndexer.locateRowInSections(position);

            // no row at this adapter position
            if (indexPath == null) {
                return;
            }

            // A non-empty result must have at least two entries; an empty one sends a table with
            // no index keys.
            if (indexPath.length > 0) {
                callbackRowTable.setTable(SECTION_INDEX_KEY, new Double(indexPath[0]));
                callbackRowTable.setTable(ROW_INDEX_KEY, new Double(indexPath[1]));
            }
        } else
            callbackRowTable = holder.styleTable;

        LuaTable firstRow = getFirstVisibleRow();
        LuaTable lastRow = getLastVisibleRow();
        // The callback runs only when both the first and last visible rows resolve; otherwise the
        // event is dropped.
        if (firstRow == null || lastRow == null)
            return;
        try {
            // A callback that is not a Function throws ClassCastException here, which the catch
            // below also swallows.
            Function rowCallback = (Function) callback;
            rowCallback.execute(new Object[]{widget, new Double(event), callbackRowTable, firstRow, lastRow});
        } catch (Exception e) {
            // errors thrown by the callback are ignored
        }

    }

    public void setCallback(Object callback) {
        // Any value is accepted; passing null turns reporting off and re-enables moves after adds
        // and animated changes.
        this.callback = callback;
    }

    public LuaTable getFirstVisibleRow() {
         LuaTable rowPosition = null;
        if(recyclerView.getLayoutManager()!=null){
            // The layout manager must be a LinearLayoutManager or the cast throws.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // Position -1 means nothing is visible, and the method returns null.
            int[] rowIndex = firstPosition!=-1 ? sectionIndexer.locateRowInSections(firstPosition) : null;
            if(rowIndex!=null){
                rowPosition = new LuaTable(2, 0);
                rowPosition.setTable(SECTION_INDEX_KEY, new Double(rowIndex[0]));
                rowPosition.setTable(ROW_INDEX_KEY, new Double(rowIndex[1]));
            }
        }
        return rowPosition;
    }


    public LuaTable getLastVisibleRow() {
        LuaTable rowPosition = null;
        if(recyclerView.getLayoutManager()!=null){
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            // Works like getFirstVisibleRow, using the last visible position.
            int[] rowIndex = lastPosition !=-1 ? sectionIndexer.locateRowInSections(lastPosition) : null;
            if(rowIndex!=null){
                rowPosition = new LuaTable(2, 0);
                rowPosition.setTable(SECTION_INDEX_KEY, new Double(rowIndex[0]));
                rowPosition.setTable(ROW_INDEX_KEY, new Double(rowIndex[1]));
            }
        }
        return rowPosition;
    }
}
