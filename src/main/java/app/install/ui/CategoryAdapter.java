/*
 * Lists the categories as buttons. Each row's button shows the category name and gets a
 * CategoryClickListener that holds this adapter and the row's holder.
 */
package app.install.ui;

import android.view.View;
import android.widget.Button;

import com.gotech.gotubemanager.R;

import app.install.AppIds;
import app.install.data.model.CategoryInfo;
import app.install.list.adapter.BaseAdapter;
import app.install.view.holder.BaseViewHolder;

public final class CategoryAdapter extends BaseAdapter<CategoryInfo> {

    @Override
    public BaseViewHolder<CategoryInfo> onCreateViewHolder(View v, int viewType) {
        return new CategoryViewHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_category;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<CategoryInfo> holder, int index) {
        // The base class binds first, then the button's listener is set again on every bind.
        super.onBindViewHolder(holder, index);
        View itemView = holder.itemView;
        ((Button) itemView.findViewById(AppIds.btnCategory)).setOnClickListener(new CategoryClickListener(this, holder));
    }

    public final class CategoryViewHolder extends BaseViewHolder<CategoryInfo> {
        public CategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(CategoryInfo data) {
            Button button = (Button) itemView.findViewById(AppIds.btnCategory);
            button.setText(data.name);
        }

    }
}
