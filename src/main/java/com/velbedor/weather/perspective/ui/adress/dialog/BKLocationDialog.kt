/*
 * The message lives in a field, so setState works both before the dialog exists, when dialog is
 * null and onCreateDialog reads the field later, and while it shows.
 */
package com.velbedor.weather.perspective.ui.adress.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Shows how locating goes: 1 locating, 2 located (with the address when given), 3 failed. */
class BKLocationDialog : DialogFragment() {

    private var message = "正在定位…"

    fun setState(state: Int, address: String = "") {
        message = when (state) {
            1 -> "正在定位…"
            // trim drops the trailing space when no address is given.
            2 -> "定位成功 $address".trim()
            else -> "定位失败"
        }
        (dialog as AlertDialog?)?.setMessage(message)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton("确定", null).create()
}
