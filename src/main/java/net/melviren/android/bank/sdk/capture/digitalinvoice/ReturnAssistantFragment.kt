/*
 * Builds one item per row of the compound extraction and shows each item as a checkbox row with a
 * details button, under a running total. Toggles and results from the details screen change
 * lineItems and redraw every row. pay hands both maps to the host through ReturnAssistantListener.
 */
package net.melviren.android.bank.sdk.capture.digitalinvoice

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction
import net.melviren.android.capture.network.model.GiniCaptureReturnReason
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction
import resources.R
import returnassistant.ReturnAssistantListener

/**
 * The invoice's line items (the "lineItems" compound extraction), each kept or returned, and the
 * amount to pay for the kept ones. Paying finishes with amountToPay set to that amount.
 */
class ReturnAssistantFragment : Fragment() {
    private var listener: ReturnAssistantListener? = null
    private lateinit var extractions: Map<String, GiniCaptureSpecificExtraction>
    private lateinit var compoundExtractions: Map<String, GiniCaptureCompoundExtraction>
    private val lineItems = mutableListOf<SelectableLineItem>()
    private var list: LinearLayout? = null
    private var total: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener stays null when the host does not implement ReturnAssistantListener, and
        // every call on it is then skipped.
        listener = context as? ReturnAssistantListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Both bundles must exist and every value in them must be non-null, or the !! calls throw;
        // newInstance always supplies both bundles.
        extractions = args.getBundle(ARG_EXTRACTIONS)!!.toMap()
        compoundExtractions = args.getBundle(ARG_COMPOUND_EXTRACTIONS)!!.toMap()
        // Each row becomes one item whose index is its position, which onLineItemSelected later
        // uses to replace it. Missing values fall back to an empty description, a quantity of 1
        // (also used when the value is not an integer) and a price of "0:EUR".
        compoundExtractions["lineItems"]?.specificExtractionMaps?.forEachIndexed { index, row ->
            lineItems += SelectableLineItem(
                index,
                row["description"]?.e() ?: "",
                row["quantity"]?.e()?.toIntOrNull() ?: 1,
                row["grossPrice"]?.e() ?: "0:EUR"
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        total = TextView(context)
        layout.addView(list)
        layout.addView(total)
        layout.addView(Button(context).apply {
            setText(R.string.gc_return_assistant_pay)
            setOnClickListener { pay() }
        })
        // list and total exist only from this point on; showLineItems returns at once if it is
        // called before this.
        showLineItems()
        return layout
    }

    /** A line item back from its details screen. */
    fun onLineItemSelected(selectableLineItem: SelectableLineItem) {
        // The incoming item's index must be a valid position in lineItems; the new item replaces
        // the one shown and the rows are redrawn.
        lineItems[selectableLineItem.index] = selectableLineItem
        showLineItems()
    }

    /**
     * Sums quantity times amount over the kept items: an item of 2 × "3.50:EUR" plus an unkept
     * item gives 7.00.
     */
    private fun amountToPay(): BigDecimal =
        lineItems.filter { it.selected }.fold(BigDecimal.ZERO) { sum, item -> sum.add(item.total) }

    /**
     * Uses the first item's currency whether or not that item is kept; with no items the currency
     * is EUR.
     */
    private fun currency() = lineItems.firstOrNull()?.currency ?: "EUR"

    private fun showLineItems() {
        val list = list ?: return
        // Every row is rebuilt from lineItems on each change, so the checkbox states always come
        // from the items themselves.
        list.removeAllViews()
        for (item in lineItems) {
            val row = LinearLayout(list.context)
            row.addView(CheckBox(list.context).apply {
                text = "${item.description}  ${item.quantity} × ${item.grossPrice}"
                isChecked = item.selected
                setOnClickListener {
                    // Unticking a kept item marks it returned and opens the details screen for a
                    // reason; ticking a returned item keeps it again and drops its reason.
                    if (item.selected) {
                        // a returned item needs its reason
                        item.selected = false
                        listener?.showLineItemDetails(item)
                    } else {
                        item.selected = true
                        item.reason = null
                    }
                    showLineItems()
                }
            })
            row.addView(Button(list.context).apply {
                setText(R.string.gc_return_assistant_details)
                setOnClickListener { listener?.openLineItemDetails(item) }
            })
            list.addView(row)
        }
        total?.text = "${amountToPay().toPlainString()} ${currency()}"
    }

    private fun pay() {
        // Written in the same "amount:currency" form as grossPrice, for example "7.00:EUR".
        val amount = "${amountToPay().toPlainString()}:${currency()}"
        // Works on a copy, so the map read from the arguments stays unchanged; any existing
        // amountToPay entry is replaced.
        val paid = extractions.toMutableMap()
        paid["amountToPay"] = GiniCaptureSpecificExtraction("amountToPay", amount, "amount", null, ArrayList())
        listener?.finishWithExtractions(paid, compoundExtractions)
    }

    companion object {
        private const val ARG_EXTRACTIONS = "ARG_EXTRACTIONS"
        private const val ARG_COMPOUND_EXTRACTIONS = "ARG_COMPOUND_EXTRACTIONS"
        private const val ARG_RETURN_REASONS = "ARG_RETURN_REASONS"

        /**
         * Reads back a bundle written by toBundle, one parcelable per key; a null value throws.
         */
        private fun <T : android.os.Parcelable> Bundle.toMap(): Map<String, T> =
            keySet().associateWith { @Suppress("DEPRECATION") getParcelable<T>(it)!! }

        private fun Map<String, android.os.Parcelable>.toBundle() =
            Bundle().also { bundle -> forEach { (key, value) -> bundle.putParcelable(key, value) } }

        /**
         * Each map becomes its own nested bundle keyed by extraction name, so that Android can
         * keep and restore the arguments.
         */
        fun newInstance(
            extractions: Map<String, GiniCaptureSpecificExtraction>,
            compoundExtractions: Map<String, GiniCaptureCompoundExtraction>,
            returnReasons: List<GiniCaptureReturnReason>
        ) = ReturnAssistantFragment().apply {
            arguments = Bundle().apply {
                putBundle(ARG_EXTRACTIONS, extractions.toBundle())
                putBundle(ARG_COMPOUND_EXTRACTIONS, compoundExtractions.toBundle())
                putParcelableArrayList(ARG_RETURN_REASONS, ArrayList(returnReasons))
            }
        }
    }
}
