package adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * List adapter over a replaceable item list. Subclasses create the holders; each holder binds
 * the item at its position. The click listener is for holders that report clicks.
 */
public abstract class AboutItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {
    private List<T> items = CollectionsKt.emptyList();
    private Function1<? super T, Unit> onItemClickListener = item -> Unit.INSTANCE;

    public final List<T> getItems() {
        return items;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public final void setItems(List<T> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        notifyDataSetChanged();
    }

    public final void submitList(List<T> items) {
        setItems(items);
    }

    public final Function1<? super T, Unit> getOnItemClickListener() {
        return onItemClickListener;
    }

    public final void setOnItemClickListener(Function1<? super T, Unit> onItemClickListener) {
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<T> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(items.get(position));
    }
}
