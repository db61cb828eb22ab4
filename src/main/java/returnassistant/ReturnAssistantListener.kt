package returnassistant

import net.melviren.android.bank.sdk.capture.digitalinvoice.SelectableLineItem
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction

/**
 * What the return assistant asks of its activity.
 */
interface ReturnAssistantListener {
    /** A line item was deselected: ask for the reason of the return. */
    fun showLineItemDetails(selectableLineItem: SelectableLineItem)

    /** The customer wants to see or edit a line item. */
    fun openLineItemDetails(selectableLineItem: SelectableLineItem)

    fun finishWithExtractions(
        specificExtractions: Map<String, GiniCaptureSpecificExtraction>,
        compoundExtractions: Map<String, GiniCaptureCompoundExtraction>,
    )
}
