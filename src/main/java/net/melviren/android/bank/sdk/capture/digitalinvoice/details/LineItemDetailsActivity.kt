/*
 * Lets the customer edit one line item given through newIntent: a checkbox for keeping it, a radio
 * group built from the given return reasons, and a save button. Save writes the checkbox and the
 * checked reason back into the item read from the intent. It then finishes with that item as the
 * RESULT_OK result, and that button is the only place a result is set.
 */
package net.melviren.android.bank.sdk.capture.digitalinvoice.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import net.melviren.android.bank.sdk.capture.digitalinvoice.SelectableLineItem
import net.melviren.android.capture.network.model.GiniCaptureReturnReason
import resources.R
import ui.ActivityHelper

/**
 * One line item: kept or returned, and for a returned one the reason. Saving finishes with the
 * item under EXTRA_OUT_SELECTABLE_LINE_ITEM.
 */
class LineItemDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val item = intent.getParcelableExtra<SelectableLineItem>(EXTRA_IN_SELECTABLE_LINE_ITEM)!!
        @Suppress("DEPRECATION")
        val reasons = intent.getParcelableArrayListExtra<GiniCaptureReturnReason>(EXTRA_IN_RETURN_REASONS) ?: arrayListOf()
        val kept = CheckBox(this).apply {
            id = R.id.line_item_selected
            text = item.description
            isChecked = item.selected
        }
        val reasonGroup = RadioGroup(this).apply { id = R.id.line_item_reasons }
        reasons.forEachIndexed { index, reason ->
            reasonGroup.addView(RadioButton(this).apply {
                // Ids run one above the list index and save subtracts one again: the third reason,
                // index 2, gets id 3.
                id = index + 1
                text = reason.label
                // Preselects the stored reason by matching ids; with no stored reason nothing
                // starts checked.
                isChecked = reason.id == item.reason?.id
            })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(kept)
            addView(TextView(this@LineItemDetailsActivity).apply { text = "${item.quantity} × ${item.grossPrice}" })
            addView(reasonGroup)
            addView(Button(this@LineItemDetailsActivity).apply {
                id = R.id.line_item_save
                setText(R.string.gc_return_assistant_save)
                setOnClickListener {
                    item.selected = kept.isChecked
                    // A kept item loses any reason. With no button checked the group reports -1,
                    // so getOrNull(-2) gives null.
                    item.reason = if (item.selected) null else reasons.getOrNull(reasonGroup.checkedRadioButtonId - 1)
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_OUT_SELECTABLE_LINE_ITEM, item))
                    finish()
                }
            })
        })
        ActivityHelper.setUp(this)
    }

    companion object {
        private const val EXTRA_IN_SELECTABLE_LINE_ITEM = "EXTRA_IN_SELECTABLE_LINE_ITEM"
        private const val EXTRA_IN_RETURN_REASONS = "EXTRA_IN_RETURN_REASONS"
        private const val EXTRA_OUT_SELECTABLE_LINE_ITEM = "EXTRA_OUT_SELECTABLE_LINE_ITEM"

        /**
         * The reasons are copied into an ArrayList because the Parcelable list extra takes that
         * type.
         */
        fun newIntent(context: Context, selectableLineItem: SelectableLineItem, returnReasons: List<GiniCaptureReturnReason>) =
            Intent(context, LineItemDetailsActivity::class.java)
                .putExtra(EXTRA_IN_SELECTABLE_LINE_ITEM, selectableLineItem)
                .putParcelableArrayListExtra(EXTRA_IN_RETURN_REASONS, ArrayList(returnReasons))
    }
}
