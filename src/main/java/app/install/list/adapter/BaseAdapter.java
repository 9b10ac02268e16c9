/*
 * A RecyclerView adapter base over an in-memory list. Subclasses supply the layout id and the
 * holder; the base inflates each row, binds it from the item at its position, and replaces the
 * whole list on setItems.
 */
package app.install.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.install.ui.ProgressListener;
import app.install.view.holder.BaseViewHolder;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    public final List<T> items = new ArrayList<>();
    public ProgressListener listener;

    public abstract BaseViewHolder<T> onCreateViewHolder(View v, int viewType);

    public abstract int getLayoutId(int viewType);

    /**
     * This is final so every subclass inflates rows the same way. attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    @Override
    public final BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return onCreateViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int index) {
        holder.bind(items.get(index));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Copies the given list's elements, so later changes to the caller's list don't reach the
     * adapter, then redraws every row.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
