package app.tables;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;

/**
 * An item animation of a row's view holder: bind starts it, reporting its end to the listener
 * given, and unbind stops it.
 */
public abstract class ItemHolder{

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
}
