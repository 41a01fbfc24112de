/*
 * Shows one message with a single OK button that closes the dialog. No result flag is kept, so
 * callers only learn that it was dismissed. It takes 80% of the screen width and closes on the
 * back key or an outside touch.
 */
package com.brideren.chengji.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * 描述: 显示消息弹框
 */
class ShowMessageDialog(mContext: Context, private val message: String) : BaseDialog(mContext, R.style.normalDialogStyle) {

    private lateinit var textView_message: TextView
    private lateinit var textView_ok: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_message)
        initViews()
        textView_message.text = message
        // The OK button only closes the dialog; the click goes through NoDoubleClickListener.
        textView_ok.setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                dismiss()
            }
        })
        // Passing true lets a touch outside close the dialog, just like OK does.
        setWindowWidth(context, 0.8f, true)
    }

    private fun initViews() {
        textView_message = this.findViewById(R.id.textView_message)
        textView_ok = this.findViewById(R.id.textView_ok)
    }
}
