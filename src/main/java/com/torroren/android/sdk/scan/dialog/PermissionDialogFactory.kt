package com.torroren.android.sdk.scan.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torroren.android.sdk.integration.configs.AvBranding

/**
 * The dialog that tells why a permission is asked for before the system asks.
 */
object PermissionDialogFactory {
    fun show(
        context: Context,
        branding: AvBranding,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        positiveClickListener: () -> Unit,
        negativeClickListener: () -> Unit?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> positiveClickListener() }
        // An empty text means the dialog offers no way to decline.
        if (negativeText.isNotEmpty()) {
            builder.setNegativeButton(negativeText) { _, _ -> negativeClickListener() }
        }
        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(branding.colorPrimary(context))
        return dialog
    }
}
