package viewmodel

import androidx.lifecycle.ViewModel
import com.brilanex.mobile.myport.R
import feedback.model.FeedbackItemEntity

/**
 * The categories a signed-in user can report a problem under; the error type names the report.
 */
class FeedbackViewModel : ViewModel() {

    private val feedbackItems = mutableListOf<FeedbackItemEntity>()

    /** Fills the categories once; later calls keep them. */
    fun load() {
        if (feedbackItems.isNotEmpty()) return
        feedbackItems += FeedbackItemEntity(R.string.feedback_item_door, "Door")
        feedbackItems += FeedbackItemEntity(R.string.feedback_item_elevator, "Elevator")
        feedbackItems += FeedbackItemEntity(R.string.feedback_item_intercom, "Intercom")
        feedbackItems += FeedbackItemEntity(R.string.feedback_item_visitor, "Visitor ticket")
        feedbackItems += FeedbackItemEntity(R.string.feedback_item_other, "Other")
    }

    fun getFeedbackItems(): List<FeedbackItemEntity> = feedbackItems.toList()
}
