package com.dranezo.ltcplay.util

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.dranezo.ltcplay.R

/**
 * A spinner the user cannot dismiss; it closes only through hideDialog.
 */
class ProgressDialogUtil(val context: Context) {

    private val dialog: Dialog = Dialog(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_progress)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun showDialog() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun hideDialog() {
        // The answer may come after the screen has gone, when dismissing throws.
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
