/*
 * Fetches the orders of one mission for the order-list screen through an OrderListModelImpl, which
 * answers through a DataCallBack that carries the list. First loads and pull-to-refresh use the
 * same request.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.OrderListContract
import com.brideren.chengji.mvp.model.OrderListModelImpl

import java.util.ArrayList

class OrderListPresenterImpl(private var orderListView: OrderListContract.OrderListView?) : OrderListContract.OrderListPresenter, DataCallBack<ArrayList<MissionOrderData>> {

    private val orderListModel: OrderListModelImpl = OrderListModelImpl(this)

    /**
     * A refresh skips the dialog, and any other load shows one.
     */
    override fun getOrderList(token: String, missionId: String, isRefresh: Boolean) {
        if (!isRefresh)
            orderListView?.showLoading("加载中...")

        orderListModel.getOrderList(token, missionId)
    }

    override fun detachView() {
        orderListView = null
        orderListModel.detachLink()
    }

    override fun onSuccess(data: ArrayList<MissionOrderData>) {
        orderListView?.onGetOrderListSuccess(data)
    }

    override fun onReLogin() {
        orderListView?.relogin()
    }

    override fun onFailed(message: String) {
        orderListView?.onGetOrderListFailed(message)
    }

    /**
     * Clears both the refresh indicator and the dialog, since either may be active depending on
     * isRefresh.
     */
    override fun onComplete() {
        orderListView?.onRefreshFinished()
        orderListView?.hideLoading()
    }
}
