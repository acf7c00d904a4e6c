/*
 * A two-button dialog whose buttons call the one registered listener.
 */
package com.velbedor.weather.perspective.ui.adress.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Asks whether the app may locate the city. */
class BKRequestLocationPermissionDialog : DialogFragment() {

    interface OnLocationDialogClickListener {
        fun onLocationDialogConfirm()
        fun onLocationDialogCancel()
    }

    /**
     * Kept only in a field, so a dialog the system recreates from saved state has no listener, and
     * its buttons then just close it.
     */
    private var listener: OnLocationDialogClickListener? = null

    /**
     * A later call replaces the earlier listener.
     */
    fun setOnLocationDialogClickListener(listener: OnLocationDialogClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage("开启定位，自动获取所在城市的天气")
        .setPositiveButton("确定") { _, _ -> listener?.onLocationDialogConfirm() }
        .setNegativeButton("取消") { _, _ -> listener?.onLocationDialogCancel() }
        .create()
}
