/*
 * Supplies the fixed sequence of onboarding pages, each pairing a raw resource with a title and a
 * description string. buildPages runs only on the first getPages call, through the lazy
 * PagesProvider. Later calls return that same list.
 */
package app.onboarding;

import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.R;

import java.util.List;

import model.OnboardingModel;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OnboardingViewModel extends ViewModel {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build the list only
     * once.
     */
    private final Lazy pages = LazyKt.lazy(new OnboardingViewModel.PagesProvider());

    private final List<OnboardingModel> buildPages() {
        // The order here is the page order: welcome, Bluetooth, location services, notifications.
        return CollectionsKt.listOf(
                new OnboardingModel(R.raw.onboarding_welcome, R.string.onboarding_welcome_title, R.string.onboarding_welcome_description),
                new OnboardingModel(R.raw.onboarding_bluetooth, R.string.onboarding_bluetooth_title, R.string.onboarding_bluetooth_description),
                new OnboardingModel(R.raw.onboarding_location, R.string.onboarding_location_services_title, R.string.onboarding_location_services_description),
                new OnboardingModel(R.raw.onboarding_notification, R.string.onboarding_notifications_title, R.string.onboarding_notifications_description)
        );
    }

    public final List<OnboardingModel> getPages() {
        return (List<OnboardingModel>)this.pages.getValue();
    }




    // Initializer of the lazily built page list.
    final class PagesProvider extends Lambda<List<OnboardingModel>> implements Function0<List<OnboardingModel>> {
        PagesProvider() {
            // Arity 0, matching Function0.
            super(0);
        }

        @Override
        public final List<OnboardingModel> invoke() {
            return buildPages();
        }
    }



}
