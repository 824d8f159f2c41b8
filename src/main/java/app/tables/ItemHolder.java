package app.tables;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;

import java.io.Serializable;
import java.util.Stack;

/**
 * An item animation of a row's view holder: bind starts it, reporting its end to the listener
 * given, and unbind stops it.
 */
public abstract class ItemHolder implements Serializable {
    public boolean started = false;

    private Stack items = new Stack();
    public boolean closed = false;

    public RecyclerBaseAdapter.RowViewHolder holder;

    public Object tag = null;

    public abstract static class ButtonHolder extends ItemHolder{

        public ButtonHolder(RecyclerView.ViewHolder holder){
            super(holder);
        }
    }

    public abstract static class TextHolder extends ItemHolder{
        public TextHolder(RecyclerView.ViewHolder holder){
            super(holder);
        }
    }

    public abstract static class ImageHolder extends ItemHolder{

        public ImageHolder(RecyclerView.ViewHolder holder){
            super(holder);
        }
    }

    public ItemHolder(RecyclerView.ViewHolder holder){
        // The cast throws if the holder is not a RecyclerBaseAdapter.RowViewHolder.
        this.holder = (RecyclerBaseAdapter.RowViewHolder)holder;
    }

    public abstract void bind(Animator.AnimatorListener item);

    /**
     * Expected to release whatever bind set up, so a holder can be reused.
     */
    public abstract void unbind();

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
