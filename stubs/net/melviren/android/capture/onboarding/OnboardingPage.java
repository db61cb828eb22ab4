package net.melviren.android.capture.onboarding;

/**
 * Stand-in for one page of the capture SDK's onboarding: a text and an image resource.
 */
public class OnboardingPage {
    private final int textResource;
    private final int imageResource;

    public OnboardingPage(int textResource, int imageResource) {
        this.textResource = textResource;
        this.imageResource = imageResource;
    }
}
