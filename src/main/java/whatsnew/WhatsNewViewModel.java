/*
 * Holds the fixed list of "what's new" pages, each an OnboardingModel made from a drawable, a
 * title string and a description string resource. The list is built through Kotlin's lazy on the
 * first getItems call and then reused for the life of the ViewModel.
 */
package whatsnew;

import android.annotation.SuppressLint;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function0;

import com.brilanex.mobile.myport.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

import model.OnboardingModel;

public final class WhatsNewViewModel extends ViewModel {

    private final Lazy items;

    public WhatsNewViewModel() {
        // Kotlin's default lazy is synchronized, so createItems runs at most once even if getItems
        // is first called from several threads.
        items = LazyKt.lazy((Function0<List<? extends OnboardingModel>>) new Function0<List<? extends OnboardingModel>>() {
            @Override
            public final List<OnboardingModel> invoke() {
                return createItems();
            }
        });
    }

    @SuppressLint("ResourceType")
    private final List<OnboardingModel> createItems() {
        // listOf returns a read-only list of the two pages in the order written here.
        return CollectionsKt.listOf(
                new OnboardingModel(
                        R.drawable.ic_whats_new_eta,
                        R.string.whats_new_eta_title,
                        R.string.whats_new_eta_description
                ),

                new OnboardingModel(
                        R.drawable.ic_whats_new_public,
                        R.string.whats_new_myport_public_title,
                        R.string.whats_new_myport_public_description
                )
        );
    }

    public final List<OnboardingModel> getItems() {
        // The cast is needed because the field is a raw Lazy; its value is the list returned by
        // createItems.
        return (List)items.getValue();
    }
}
