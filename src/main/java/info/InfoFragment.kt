package info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import resources.R
import ui.textPanel

/**
 * Tells what the return assistant is for, with a way to its onboarding and a way out.
 */
class InfoFragment : Fragment() {
    private var listener: InfoListener? = null

    fun setListener(listener: InfoListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        textPanel(requireContext(), R.string.gc_return_assistant_info,
            R.string.gc_return_assistant_how_it_works to { listener?.showOnboarding() },
            R.string.gc_exit to { listener?.dismissInfo() })

    companion object {
        fun newInstance() = InfoFragment()
    }
}
