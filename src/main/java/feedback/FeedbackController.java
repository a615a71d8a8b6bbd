package feedback;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.cloud.CloudApi;
import logging.AppLog;

/**
 * Shows an in-app feedback page over the screen of the given root view: an optional smiley rating, a text field,
 * and Send, which reports the answers to the cloud under the page's title.
 */
public final class FeedbackController {
    private static final String TAG = "FeedbackController";

    /** Unsent text per page id, shown again unless the page is opened with its fields reset. */
    private static final Map<String, String> drafts = new HashMap<>();

    private final Context context;
    private final View rootView;
    private String title = "";

    public FeedbackController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /** The title the report is sent under. */
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void showPage(String pageId, boolean isSmile, boolean resetFields) {
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(padding, padding, padding, 0);

        RatingBar rating = null;
        if (isSmile) {
            TextView ratingLabel = new TextView(context);
            ratingLabel.setText(R.string.feedback_page_rating);
            page.addView(ratingLabel);
            rating = new RatingBar(context);
            rating.setNumStars(5);
            rating.setStepSize(1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            page.addView(rating, params);
        }

        EditText text = new EditText(context);
        text.setHint(R.string.feedback_page_hint);
        text.setMinLines(3);
        if (resetFields) {
            drafts.remove(pageId);
        } else {
            text.setText(drafts.get(pageId));
        }
        page.addView(text);

        final RatingBar ratingBar = rating;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.nav_drawer_give_feedback)
                .setView(page)
                .setNegativeButton(R.string.cancel, (d, which) -> drafts.put(pageId, text.getText().toString()))
                .setPositiveButton(R.string.feedback_page_send, (d, which) -> {
                    drafts.remove(pageId);
                    send(pageId, ratingBar == null ? 0 : Math.round(ratingBar.getRating()), text.getText().toString());
                })
                .create();
        // Shown once the screen has handled what is pending (e.g. the sheet that opened this page closing).
        rootView.post(dialog::show);
    }

    private void send(String pageId, int rating, String message) {
        JSONObject report = new JSONObject();
        try {
            report.put("page", pageId);
            if (rating > 0) {
                report.put("rating", rating);
            }
            report.put("text", message);
        } catch (JSONException e) {
            AppLog.error(TAG, e);
            return;
        }
        String scenario = title.isEmpty() ? pageId : title;
        // CloudApi sends on the calling thread, so not on the main one.
        new Thread(() -> CloudApi.reportIssue(report.toString(), scenario, (response, success) ->
                AppLog.info(TAG, success ? "Feedback was sent to server" : "Feedback wasn't sent to server"))).start();
    }
}
