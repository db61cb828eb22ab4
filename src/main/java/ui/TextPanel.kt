package ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The view of the return assistant's info and onboarding: a text over its buttons, covering
 * what lies below.
 */
internal fun textPanel(context: Context, text: Int, vararg buttons: Pair<Int, () -> Unit>): View =
    LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        isClickable = true
        addView(TextView(context).apply { setText(text) })
        for ((label, onClick) in buttons) {
            addView(Button(context).apply {
                setText(label)
                setOnClickListener { onClick() }
            })
        }
    }
