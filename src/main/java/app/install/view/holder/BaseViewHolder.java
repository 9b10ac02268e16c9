/*
 * A RecyclerView holder base. Subclasses fill their views from one item in bind, and position()
 * gives click handlers the holder's current adapter position.
 */
package app.install.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    public abstract void bind(T data);

    /** The holder's adapter position, -1 for none. */
    public final int position() {
        return getAdapterPosition();
    }
}
