package recycler;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View holder built on a view binding; its item view is the binding's root.
 */
public class BindingViewHolder<T extends ViewBinding> extends RecyclerView.ViewHolder {

    public BindingViewHolder(T binding) {
        super(binding.getRoot());
    }
}
