package core2.maz.com.core2.data.model;

/**
 * Onboarding settings of the feed: onboardingWall is true when the onboarding flow must be
 * passed before the app is used (and so is shown again after a logout).
 */
public class OnboardingMetadata {
    private Boolean onboardingWall;

    public Boolean getOnboardingWall() {
        return onboardingWall;
    }

    public void setOnboardingWall(Boolean onboardingWall) {
        this.onboardingWall = onboardingWall;
    }
}
