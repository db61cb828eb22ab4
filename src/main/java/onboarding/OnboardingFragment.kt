/*
 * Shows the onboarding text with one button; a tap calls dismissOnboarding on the listener given
 * to setListener, and does nothing while none is set.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import resources.R
import ui.textPanel

/**
 * Shows how to keep or return line items, until the customer has read it.
 */
class OnboardingFragment : Fragment() {
    private var listener: OnboardingListener? = null

    fun setListener(listener: OnboardingListener?) {
        this.listener = listener
    }

    /**
     * The label and its action go to textPanel as one pair, placed below the text.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        textPanel(requireContext(), R.string.gc_return_assistant_onboarding,
            R.string.gc_return_assistant_got_it to { listener?.dismissOnboarding() })

    companion object {
        fun newInstance() = OnboardingFragment()
    }
}
