package model;

/**
 * One onboarding or what's-new page: an image resource (a drawable, or a raw Lottie animation on
 * the onboarding pages), a title and a description (string resources).
 */
public final class OnboardingModel {
    private final int imageRes;
    private final int titleRes;
    private final int descriptionRes;

    public OnboardingModel(int imageRes, int titleRes, int descriptionRes) {
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public final int getImageRes() {
        return imageRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getDescriptionRes() {
        return descriptionRes;
    }
}
