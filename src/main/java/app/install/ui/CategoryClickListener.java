/*
 * Forwards a tap on a category row to the adapter's listener, passing the row's category and
 * action 0.
 */
package app.install.ui;

import android.view.View;

import app.install.data.model.CategoryInfo;
import app.install.list.adapter.BaseAdapter;
import app.install.view.holder.BaseViewHolder;

/** A tap on a category: its apps are shown, through the adapter's listener. */
public final class CategoryClickListener implements View.OnClickListener {
    private final BaseAdapter<CategoryInfo> adapter;
    private final BaseViewHolder<CategoryInfo> holder;

    public CategoryClickListener(BaseAdapter<CategoryInfo> adapter, BaseViewHolder<CategoryInfo> holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at tap time rather than bind time, so it stays correct after the
        // list changes. A value of -1 means the holder is no longer bound, and the tap is dropped,
        // as it is when no listener is set.
        int position = holder.position();
        if (position != -1 && adapter.listener != null) {
            adapter.listener.onAction(position, adapter.getItem(position), 0);
        }
    }
}
