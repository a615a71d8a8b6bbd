/*
 * Supplies the about screen's items as a fixed list. getAboutItems builds a new list on every
 * call, so the view model holds no state of its own.
 */
package about;

import androidx.lifecycle.ViewModel;

import java.util.List;

import kotlin.collections.CollectionsKt;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.AboutItem;

/**
 * Rows of the about screen: 1 legal notice, 2 privacy policy, 3 third-party licenses.
 */
public final class AboutViewModel extends ViewModel {
    public final List<AboutItem> getAboutItems() {
        return CollectionsKt.listOf(
            new AboutItem(1, R.string.legal_notice_title),
            new AboutItem(2, R.string.privacy_policy_title),
            new AboutItem(3, R.string.layout_licenses)
        );
    }
}
