/*
 * Shows a progress message with the loading style. The back key closes it, but touches outside do
 * not. It does not call setWindowWidth, so its size comes from the style and the layout.
 */
package com.brideren.chengji.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.brideren.chengji.R

/**
 * 描述: 加载中的弹框
 */
class LoadingDialog(mContext: Context, private val message: String) : BaseDialog(mContext, R.style.loadingDialogStyle) {

    private lateinit var textView_message: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        initViews()
        textView_message.text = message
        // Set here directly because setWindowWidth, which would otherwise set these, is not used.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    private fun initViews() {
        textView_message = this.findViewById(R.id.textView_message)
    }
}
