/*
 * Lets the user type a complaint about an order and send it through the order-operate presenter,
 * with this dialog acting as the presenter's view. onCreate builds the views and the presenter. It
 * then wires a text watcher that switches the button label, and a click handler that either closes
 * the dialog or submits the complaint. The presenter answers through showLoading, hideLoading,
 * onComplaintSuccess, onComplaintFailed or relogin. After dismissal, callers read isComplainted
 * and needReLogin to learn the outcome.
 */
package com.brideren.chengji.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.mvp.contract.OrderOperateContract
import com.brideren.chengji.mvp.presenter.OrderOperatePresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * 描述: 投诉弹框
 */
class ComplaintDialog(private val mContext: Context, private val orderId: String) : BaseDialog(mContext, R.style.normalDialogStyle), OrderOperateContract.OrderOperateView {

    private lateinit var editText_complaint: EditText
    private lateinit var textView_complaint: TextView

    /**
     * Becomes true only in onComplaintSuccess, just before the dialog closes.
     */
    var isComplainted = false

    /**
     * Set by relogin before closing, so the caller can send the user to log in again.
     */
    var needReLogin = false

    var loadingDialog: LoadingDialog? = null

    private lateinit var orderOperatePresenter: OrderOperateContract.OrderOperatePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_complaint)
        initViews()
        // dismiss calls detachView on this presenter, so onCreate must have run before dismiss is
        // called.
        orderOperatePresenter = OrderOperatePresenterImpl(this)
        editText_complaint.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With any text the button reads "提交" (submit); when the field is emptied it goes
                // back to "取消" (cancel).
                if(s != null && s.toString().length > 0){
                    textView_complaint.text = "提交"
                } else {
                    textView_complaint.text = "取消"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        textView_complaint.setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                // An empty field just closes the dialog. Text made only of spaces is not empty and
                // is submitted.
                if(editText_complaint.text.toString().isEmpty()){
                    dismiss()
                } else {
                    // The token comes from a DriverInfo built on mContext and is sent with the
                    // order id and the typed text.
                    orderOperatePresenter.complaintOrder(DriverInfo(mContext).token, orderId, editText_complaint.text.toString())
                }
            }
        })
        setWindowWidth(context, 0.85f, true)
    }

    override fun onComplaintSuccess() {
        isComplainted = true
        AppUtil.showToast(mContext, "投诉成功！")
        dismiss()
    }

    override fun onComplaintFailed(message: String) {
        AppUtil.showToast(mContext, message)
    }

    override fun showLoading(message: String) {
        // Each call creates a new LoadingDialog and replaces the reference, so hideLoading closes
        // the most recent one.
        loadingDialog = LoadingDialog(mContext, "投诉中...")
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun relogin() {
        needReLogin = true
        dismiss()
    }

    private fun initViews() {
        editText_complaint = this.findViewById(R.id.editText_complaint)
        textView_complaint = this.findViewById(R.id.textView_complaint)
    }

    override fun dismiss() {
        super.dismiss()
        // Closes any open loading dialog together with this one, then detaches this view from the
        // presenter.
        loadingDialog?.dismiss()
        orderOperatePresenter.detachView()
    }
}
