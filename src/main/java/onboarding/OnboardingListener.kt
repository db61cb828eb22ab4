package onboarding

/**
 * What the return assistant's onboarding asks of its activity.
 */
interface OnboardingListener {
    fun dismissOnboarding()
}
