package app.tables;

import android.support.v7.widget.RecyclerView;

/**
 * Wraps an adapter view holder, and subclasses bind and unbind item data.
 */
public abstract class ItemHolder{

    public ItemAdapter.ItemViewHolder holder;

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
        // The cast throws if the holder is not an ItemAdapter.ItemViewHolder.
        this.holder = (ItemAdapter.ItemViewHolder)holder;
    }

    public abstract void bind(ItemModel.ItemInfo item);

    /**
     * Expected to release whatever bind set up, so a holder can be reused.
     */
    public abstract void unbind();
}
