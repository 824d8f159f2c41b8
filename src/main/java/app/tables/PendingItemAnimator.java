/*
 * Queues RecyclerView add, remove and move animations as ItemHolder objects built by a subclass,
 * then starts them together in runPendingAnimations. Adds wait behind pending moves and removes,
 * and moves wait behind removes. Each animate method either calls its prepare hook and queues an
 * item, or reports the holder finished at once and returns false. Started items move from the
 * pending list to the running list. A listener bound to each item resets the view, sends its
 * finish callback and signals all-finished once running is empty.
 */
package app.tables;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PendingItemAnimator extends SimpleItemAnimator {
    /**
     * Copy-on-write lists let the loops below remove entries while iterating, and let finish
     * listeners remove items without disturbing an iteration in progress.
     */
    private List<ItemHolder> pendingAnimations  = new CopyOnWriteArrayList<>();
    private List<ItemHolder> runningAnimations  = new CopyOnWriteArrayList<>();

    /**
     * Counts of queued removes and moves, read only to work out start delays and zeroed once the
     * batch starts.
     */
    private int pendingRemoveCount = 0;
    private int pendingMoveCount = 0;
    
    /**
     * Only STATE_NONE and STATE_RUNNING are read here, compared against RowViewHolder.rowIndex in
     * animateAdd.
     */
    public final static int STATE_NONE      = 0;
    public final static int STATE_PENDING   = 1;
    public final static int STATE_RUNNING   = 2;
    public final static int STATE_DONE      = 3;
    public final static int STATE_CANCELLED = 4;
    public final static int STATE_FAILED    = 5;

    /**
     * The returned subtype decides how the item is dispatched later, so adds must yield
     * ButtonHolder, removes TextHolder and moves ImageHolder; a null move result means the move is
     * skipped.
     */
    public abstract ItemHolder.ButtonHolder createAddAnimation(RecyclerBaseAdapter.RowViewHolder holder);
    public abstract ItemHolder.TextHolder createRemoveAnimation(RecyclerBaseAdapter.RowViewHolder holder);
    public abstract ItemHolder.ImageHolder createMoveAnimation(RecyclerBaseAdapter.RowViewHolder holder, int fromX, int fromY, int toX, int toY);

    /**
     * Called before an item is queued; the matching reset hook runs from the finish listener when
     * that item's animation ends.
     */
    public abstract void prepareForAdd(RecyclerBaseAdapter.RowViewHolder holder);
    public abstract void prepareForRemove(RecyclerBaseAdapter.RowViewHolder holder);
    public abstract void prepareForMove(RecyclerBaseAdapter.RowViewHolder holder);

    public abstract void resetAddState(RecyclerBaseAdapter.RowViewHolder holder);
    public abstract void resetRemoveState(RecyclerBaseAdapter.RowViewHolder holder);
    public abstract void resetMoveState(RecyclerBaseAdapter.RowViewHolder holder);

    /**
     * Removes start on the next animation frame. Adds wait for the move duration if any move is
     * pending, plus the remove duration if any remove is pending, and moves wait only for removes.
     * For example, with a remove duration of 120 and a move duration of 250, an add in a batch
     * holding both waits 370 ms and a move waits 120 ms.
     */
    public void runPendingAnimations() {
        if ( pendingAnimations.isEmpty() )
            return;

        for(final ItemHolder item: pendingAnimations) {
            // Items join running before their bind is posted, so isRunning is true right away and
            // endAnimation can find and unbind an item whose runnable has not run yet.
            runningAnimations.add( item );

            if ( item instanceof ItemHolder.TextHolder) {
                final class RemoveRunnable implements Runnable {
                    public void run() {
                        item.bind(new RemoveFinishListener(item));
                    }
                }
                ViewCompat.postOnAnimation(item.holder.itemView, new RemoveRunnable() );
            } else if ( item instanceof ItemHolder.ButtonHolder) {
                int delay = 0;
                if ( pendingMoveCount > 0 ) {
                    delay += getMoveDuration();
                }
                if ( pendingRemoveCount > 0 ) {
                    delay += getRemoveDuration();
                }

                final class AddRunnable implements Runnable {
                    public void run() {
                        item.bind(new AddFinishListener(item));
                     }
                 }
                ViewCompat.postOnAnimationDelayed(item.holder.itemView, new AddRunnable(), delay);
            } else if ( item instanceof ItemHolder.ImageHolder) {
                int delay = 0;
                if ( pendingRemoveCount > 0 ) {
                    delay += getRemoveDuration();
                }

                final class MoveRunnable implements Runnable {
                    public void run() {
                        item.bind(new MoveFinishListener(item));
                    }
                }
                ViewCompat.postOnAnimationDelayed(item.holder.itemView, new MoveRunnable(), delay);
            }

        }

        // Reset only after the loop, because the delay of every item in the batch reads these
        // counters.
        pendingRemoveCount = 0;
        pendingMoveCount = 0;
        pendingAnimations.clear();
    }

    private class AddFinishListener extends AnimationFinishListener {
        public AddFinishListener(ItemHolder animationInfo) {
            super(animationInfo);
         }

        @Override
        public void removeFromRunning() {
            // Each finish listener resets the view state first, then drops the item from running,
            // dispatches, and only then checks for idle, so isRunning is already false for the
            // last item. An item that endAnimation or endAnimations took out of running was
            // dispatched there, even while its posted bind still waited, and is not dispatched
            // again.
            resetAddState((RecyclerBaseAdapter.RowViewHolder)this.animationInfo.holder);
            if (getRunningAnimations(PendingItemAnimator.this).contains(this.animationInfo)) {
                super.removeFromRunning();
                dispatchAddFinished( this.animationInfo.holder );
            }

            triggerIdleCheck(PendingItemAnimator.this );
        }
    }

    /**
     * Same sequence as AddFinishListener, for remove items.
     */
    private class RemoveFinishListener extends AnimationFinishListener {
        public RemoveFinishListener(ItemHolder animationInfo) {
            super(animationInfo);
        }

        @Override
        public void removeFromRunning() {
            resetRemoveState((RecyclerBaseAdapter.RowViewHolder)this.animationInfo.holder);
            if (getRunningAnimations(PendingItemAnimator.this).contains(this.animationInfo)) {
                super.removeFromRunning();
                dispatchRemoveFinished( this.animationInfo.holder );
            }

            triggerIdleCheck(PendingItemAnimator.this );
        }
    }

    /**
     * Same sequence as AddFinishListener, for move items.
     */
    private class MoveFinishListener extends AnimationFinishListener {
        public MoveFinishListener(ItemHolder animationInfo) {
            super(animationInfo);
        }

        @Override
        public void removeFromRunning() {
            resetMoveState((RecyclerBaseAdapter.RowViewHolder) this.animationInfo.holder);
            if (getRunningAnimations(PendingItemAnimator.this).contains(this.animationInfo)) {
                super.removeFromRunning();
                dispatchMoveFinished(this.animationInfo.holder);
            }

            triggerIdleCheck(PendingItemAnimator.this);
        }
    }

    /**
     * When the bound animator ends, onAnimationEnd calls removeFromRunning; the subclasses above
     * extend it with a view reset, a dispatch and the idle check.
     */
    public class AnimationFinishListener extends AnimatorListenerAdapter {
        public ItemHolder animationInfo;

        public AnimationFinishListener(ItemHolder animationInfo) {
            this.animationInfo = animationInfo;
       }

        public void removeFromRunning() {
           getRunningAnimations(PendingItemAnimator.this).remove(this.animationInfo);
        }

        public void onAnimationEnd(Animator animation) {
           removeFromRunning();
        }
     }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // An add is animated only when rowIndex equals STATE_NONE with a dataTable set, or
        // STATE_RUNNING with an eventTable set; any other row is reported finished at once, and
        // false tells RecyclerView nothing is pending.
        RecyclerBaseAdapter.RowViewHolder itemHolder = (RecyclerBaseAdapter.RowViewHolder)holder;

        if (  (itemHolder.rowIndex == STATE_NONE && itemHolder.dataTable != null ) ||
              (itemHolder.rowIndex == STATE_RUNNING && itemHolder.eventTable != null) )
         {
            prepareForAdd( (RecyclerBaseAdapter.RowViewHolder)holder );
            pendingAnimations.add( createAddAnimation( (RecyclerBaseAdapter.RowViewHolder)holder) );
            return true;
        }

        dispatchAddFinished( holder );
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        RecyclerBaseAdapter.RowViewHolder itemHolder = (RecyclerBaseAdapter.RowViewHolder)holder;

        // Only rows with an itemTable animate their removal, and each queued remove raises
        // pendingRemoveCount, which delays the adds and moves of the next batch.
        if( itemHolder.itemTable != null ) {
            prepareForRemove( (RecyclerBaseAdapter.RowViewHolder)holder );
            pendingRemoveCount++;
            pendingAnimations.add( createRemoveAnimation( (RecyclerBaseAdapter.RowViewHolder)holder) );
            return true;
        }

        dispatchRemoveFinished( holder );
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder,
                               int fromX, int fromY, int toX, int toY) {
        // The subclass decides whether a move is needed; on null, prepareForMove is not called and
        // the move is reported finished at once.
        ItemHolder.ImageHolder moveInfo = createMoveAnimation((RecyclerBaseAdapter.RowViewHolder) holder, fromX, fromY, toX, toY);

        if( moveInfo != null ) {
            prepareForMove((RecyclerBaseAdapter.RowViewHolder) holder);
            pendingMoveCount++;
            pendingAnimations.add(moveInfo);
            return true;
        }
        dispatchMoveFinished( holder );
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Changes are never animated: both holders are finished at once, as the other animate
        // methods do, and RecyclerView treats false as no pending work.
        dispatchChangeFinished( oldHolder, true );
        // When old and new are the same holder it is dispatched once, as the old one.
        if( newHolder != oldHolder ) {
            dispatchChangeFinished( newHolder, false );
        }
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder)
    {
        // Each list is searched for at most one item of this holder; a pending match is dispatched
        // before it is removed, so dispatchAnimationFinished still sees it as pending and lowers
        // its counter.
        for(ItemHolder item: pendingAnimations) {
            if( item.holder == holder ) {
                dispatchAnimationFinished(item);
                pendingAnimations.remove( item );
                break;
            }
        }

        for(ItemHolder item: runningAnimations) {
            if( item.holder == holder ) {
                item.unbind();
                dispatchAnimationFinished(item);
                runningAnimations.remove( item );
                break;
            }
        }

        // All-finished is sent only when nothing is left running, so ending one item leaves the
        // others to their own listeners.
        dispatchIfIdle();
     }

    @Override
    public void endAnimations() {
        // Everything is dispatched before the lists are cleared, and the counters are then set to
        // zero whatever the decrements during dispatch left.
        for(final ItemHolder item: pendingAnimations) {
            dispatchAnimationFinished(item);
         }

        for(final ItemHolder item: runningAnimations) {
            dispatchAnimationFinished(item);
        }

        pendingMoveCount = 0;
        pendingRemoveCount = 0;
        pendingAnimations.clear();
        runningAnimations.clear();

        dispatchIfIdle();
    }

    /**
     * Dispatches only if the item was still running, so a repeated cancel, or one after the
     * listener already finished the item, does nothing; no all-finished check is made here.
     */
    public void cancelRunningAnimation(ItemHolder animationInfo) {
        if (runningAnimations.remove(animationInfo)) {
            dispatchAnimationFinished(animationInfo);
        }
    }

    /**
     * Unbinds the item, then sends the finish callback for its subtype; an item of any other
     * subtype is only unbound.
     */
    public void dispatchAnimationFinished(ItemHolder animationInfo) {
        animationInfo.unbind();

        // dispatch based on animation type
        if( animationInfo instanceof ItemHolder.ButtonHolder ) {
            dispatchAddFinished( animationInfo.holder);
        } else if( animationInfo instanceof ItemHolder.TextHolder ) {
            // Decrements pair with the increments in animateRemove and animateMove, so only a
            // pending item counts; runPendingAnimations zeroed the counters for the running ones.
            if (pendingAnimations.contains(animationInfo)) {
                pendingRemoveCount--;
            }
            dispatchRemoveFinished( animationInfo.holder);
        } else if( animationInfo instanceof ItemHolder.ImageHolder ) {
            if (pendingAnimations.contains(animationInfo)) {
                pendingMoveCount--;
            }
            dispatchMoveFinished( animationInfo.holder);
        }
    }

    @Override
    public boolean isRunning() {
       // Queued items do not count, so a batch that has not started yet reports not running.
       return !runningAnimations.isEmpty();
    }

    private void dispatchIfIdle() {
        if( !isRunning() ) {
             dispatchAnimationsFinished();
        }
    }

    /**
     * Static access used by the finish listeners to reach the running list and the idle check of
     * the enclosing animator.
     */
    public static List getRunningAnimations(PendingItemAnimator animator) {
        return animator.runningAnimations;
    }


    public static void triggerIdleCheck(PendingItemAnimator animator) {
        animator.dispatchIfIdle();
    }


}
