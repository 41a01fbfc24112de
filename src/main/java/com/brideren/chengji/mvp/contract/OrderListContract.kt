/*
 * Contract for loading the orders of one mission. The view gets an ArrayList of MissionOrderData
 * or a failure message, plus a separate onRefreshFinished hook.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

interface OrderListContract {

    /**
     * 订单列表 Model
     */
    interface OrderListModel : BaseModel {
        /**
         * Keyed by missionId together with the token; returns Unit, so the list comes back only
         * through the view's success hook.
         */
        fun getOrderList(token: String, missionId: String)
    }

    /**
     * 订单列表 View
     */
    interface OrderListView : BaseView {
        // 获取订单列表成功
        fun onGetOrderListSuccess(orderList: ArrayList<MissionOrderData>)

        // 获取订单列表失败
        fun onGetOrderListFailed(message: String)

        // 刷新完毕
        fun onRefreshFinished()
    }

    /**
     * 订单列表 Presenter
     */
    interface OrderListPresenter : BasePresenter {
        /**
         * The presenter takes isRefresh rather than the isShowLoading flag used elsewhere; the
         * model call has neither.
         */
        fun getOrderList(token: String, missionId: String, isRefresh: Boolean)
    }
}
