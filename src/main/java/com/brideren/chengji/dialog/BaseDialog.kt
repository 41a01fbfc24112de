/*
 * Base for the app's dialogs: it records in isDestroyed that dismiss has run, and it gives
 * subclasses setWindowWidth. That helper sizes the window to a share of the screen width and sets
 * how the dialog may be cancelled.
 */
package com.brideren.chengji.dialog

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Set to true in dismiss and never reset here, so a dialog that is shown again still reads
     * true.
     */
    var isDestroyed: Boolean = false

    fun setWindowWidth(context: Context, widthPersent: Float, canceledOnTouchOutside: Boolean){
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = DisplayMetrics()
        wm.defaultDisplay!!.getMetrics(display)
        if (window != null) {
            val layoutParams = window!!.attributes
            // The fraction scales the screen width, and toInt drops the remainder: 1080 px × 0.85f
            // gives 918 px.
            layoutParams!!.width = (display.widthPixels * widthPersent).toInt()
            window!!.attributes = layoutParams
        }
        // The back key always closes the dialog; only touches outside the window follow the
        // argument.
        setCancelable(true)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    override fun dismiss() {
        super.dismiss()
        isDestroyed = true
    }
}
