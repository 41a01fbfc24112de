/*
 * Files a complaint against an order. It shows a loading message, then passes the request to a
 * model built with this presenter as its callback. The model's success, re-login, failure and
 * completion callbacks are each forwarded to the view.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.NullCallBack
import com.brideren.chengji.mvp.contract.OrderOperateContract
import com.brideren.chengji.mvp.model.OrderOperateModelImpl

class OrderOperatePresenterImpl(private var orderOperateView: OrderOperateContract.OrderOperateView?) :
        OrderOperateContract.OrderOperatePresenter, NullCallBack {
    /**
     * The model receives this presenter as its NullCallBack, so its results return through the
     * overrides below.
     */
    private val orderOperateModel = OrderOperateModelImpl(this)

    override fun complaintOrder(token: String, orderId: String, complaintText: String) {
        orderOperateView?.showLoading("投诉中...")
        orderOperateModel.complaintOrder(token, orderId, complaintText)
    }

    /**
     * Once the view is null, every callback's safe call does nothing, so results arriving after
     * detach reach no screen.
     */
    override fun detachView() {
        orderOperateView = null
        orderOperateModel.detachLink()
    }

    override fun onSuccess() {
        orderOperateView?.onComplaintSuccess()
    }

    override fun onReLogin() {
        orderOperateView?.relogin()
    }

    override fun onFailed(message: String) {
        orderOperateView?.onComplaintFailed(message)
    }

    override fun onComplete() {
        orderOperateView?.hideLoading()
    }
}
