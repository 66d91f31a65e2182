package com.zm.module.mine.component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Tells the user the account has been deleted.
 */
class DeleteTipsDialog : DialogFragment() {
    private var tips = ""

    fun setTips(tips: String) {
        this.tips = tips
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(tips).setPositiveButton("知道了", null).create()

    companion object {
        fun newInstance() = DeleteTipsDialog()
    }
}
