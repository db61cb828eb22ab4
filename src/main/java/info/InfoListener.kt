package info

/**
 * What the return assistant's info screen asks of its activity.
 */
interface InfoListener {
    fun showOnboarding()

    fun dismissInfo()
}
