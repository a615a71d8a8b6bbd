package adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View holder of an AboutItemAdapter: holds the row's binding root and shows one item.
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(ViewBinding binding) {
        super(binding.getRoot());
    }

    public abstract void bind(T data);
}
