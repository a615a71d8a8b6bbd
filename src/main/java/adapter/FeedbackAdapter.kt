/*
 * Shows feedback categories through a ListAdapter, which diffs each submitted list through DIFF.
 * Rows match by feedbackErrorType and are redrawn only when the entities differ by equals. Each
 * row is the platform's simple_list_item_1 TextView, and all rows share the single listener set
 * through setOnItemSelectedListener.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import feedback.model.FeedbackItemEntity

/**
 * The feedback categories of FeedbackBottomFragment, one text row each; a tap reports the row's item.
 */
class FeedbackAdapter : ListAdapter<FeedbackItemEntity, FeedbackAdapter.ViewHolder>(DIFF) {

    /**
     * Null until a listener is set; clicks before that are ignored.
     */
    private var onItemSelected: ((FeedbackItemEntity) -> Unit)? = null

    fun setOnItemSelectedListener(listener: (FeedbackItemEntity) -> Unit) {
        onItemSelected = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val text: TextView) : RecyclerView.ViewHolder(text) {
        init {
            // The position is read at click time, so a recycled row reports the item it shows.
            text.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemSelected?.invoke(getItem(position))
                }
            }
        }

        fun bind(item: FeedbackItemEntity) {
            text.setText(item.feedbackName)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<FeedbackItemEntity>() {
            // Identity is feedbackErrorType, so an entry whose type stays but whose other fields
            // change is updated in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: FeedbackItemEntity, newItem: FeedbackItemEntity) =
                oldItem.feedbackErrorType == newItem.feedbackErrorType

            override fun areContentsTheSame(oldItem: FeedbackItemEntity, newItem: FeedbackItemEntity) =
                oldItem == newItem
        }
    }
}
