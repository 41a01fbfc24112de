/*
 * Contract for filing a free-text complaint against an order. The presenter and model share the
 * signature, and the view gets success or a failure message.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface OrderOperateContract {

    /**
     * 订单操作 Model
     */
    interface OrderOperateModel : BaseModel {
        /**
         * orderId and complaintText are adjacent Strings, so swapping them still compiles.
         */
        fun complaintOrder(token: String, orderId: String, complaintText: String)
    }

    /**
     * 订单操作 View
     */
    interface OrderOperateView : BaseView {
        // 投诉行程成功
        fun onComplaintSuccess()

        // 投诉行程失败
        fun onComplaintFailed(message: String)
    }

    /**
     * 订单操作 Presenter
     */
    interface OrderOperatePresenter : BasePresenter {
        fun complaintOrder(token: String, orderId: String, complaintText: String)
    }
}
