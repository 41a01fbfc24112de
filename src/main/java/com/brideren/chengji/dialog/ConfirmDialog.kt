/*
 * Shows a message with cancel and OK buttons. Both buttons close the dialog, but only OK sets
 * isConfirmed first, so a caller that checks the flag after dismissal knows which button was
 * chosen. The dialog is 80% of the screen width and also closes on the back key or an outside
 * touch.
 */
package com.brideren.chengji.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * 描述: 确认框
 */
class ConfirmDialog(mContext: Context, private val message: String) : BaseDialog(mContext, R.style.normalDialogStyle) {

    private lateinit var textView_message: TextView
    private lateinit var textView_cancel: TextView
    private lateinit var textView_ok: TextView

    /**
     * Stays false when the dialog is closed by cancel, the back key or an outside touch.
     */
    var isConfirmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        initViews()
        textView_message.text = message
        textView_cancel.setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                dismiss()
            }
        })
        textView_ok.setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                // Set before dismiss so that code reacting to the dismissal already sees true.
                isConfirmed = true
                dismiss()
            }
        })
        setWindowWidth(context, 0.8f, true)
    }

    private fun initViews() {
        textView_message = this.findViewById(R.id.textView_message)
        textView_cancel = this.findViewById(R.id.textView_cancel)
        textView_ok = this.findViewById(R.id.textView_ok)
    }
}
