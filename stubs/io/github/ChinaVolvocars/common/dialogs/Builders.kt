// Stand-in for the ChinaVolvocars dialogs library, which no registry here serves: a plain
// AlertDialog with a message and two buttons that run their listeners.
package io.github.ChinaVolvocars.common.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

interface DialogxOnClickListener {
    fun onClick(v: View?, dialog: Dialog?)
}

class Dialogx(context: Context) : AlertDialog(context)

class Builders private constructor(context: Context) {

    private val dialog = Dialogx(context)
    private var negativeText: CharSequence = ""
    private var positiveText: CharSequence = ""

    fun withMessage(message: CharSequence) = apply { dialog.setMessage(message) }

    fun setCanceledOutsideClick(cancel: Boolean) = apply { dialog.setCanceledOnTouchOutside(cancel) }

    fun withNegativeText(text: CharSequence) = apply { negativeText = text }

    fun withNegativeListener(listener: DialogxOnClickListener) = button(DialogInterface.BUTTON_NEGATIVE, negativeText, listener)

    fun withPositiveText(text: CharSequence) = apply { positiveText = text }

    fun withPositiveListener(listener: DialogxOnClickListener) = button(DialogInterface.BUTTON_POSITIVE, positiveText, listener)

    private fun button(which: Int, text: CharSequence, listener: DialogxOnClickListener) = apply {
        dialog.setButton(which, text) { _, _ -> listener.onClick(dialog.getButton(which), dialog) }
    }

    fun build() = dialog

    companion object {
        @JvmStatic
        fun x(context: Context) = Builders(context)
    }
}
