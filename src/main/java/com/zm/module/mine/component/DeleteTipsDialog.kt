/*
 * Shows an alert with the given message and a single button that just dismisses it. The message is
 * set with setTips before showing and survives recreation by going into the saved state and being
 * read back in onCreateDialog.
 */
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

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A recreated dialog is rebuilt without setTips being called, so the saved text replaces
        // the empty default; on a first show savedInstanceState is null and the value from setTips
        // stays.
        savedInstanceState?.getString(KEY_TIPS)?.let { tips = it }
        return AlertDialog.Builder(requireContext()).setMessage(tips).setPositiveButton("知道了", null).create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TIPS, tips)
    }

    companion object {
        private const val KEY_TIPS = "tips"

        fun newInstance() = DeleteTipsDialog()
    }
}
