/*
 * Contract for loading the passengers of one order. It has the same shape as the order-list
 * contract: a refresh hook, an isRefresh flag on the presenter only, and an orderId key in place
 * of missionId.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.model.PassengerData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

interface PassengerListContract {

    /**
     * 乘客列表 Model
     */
    interface PassengerListModel : BaseModel {
        /**
         * Returns Unit, so the passengers come back only through onGetPassengerListSuccess.
         */
        fun getPassengerList(token: String, orderId: String)
    }

    /**
     * 乘客列表 View
     */
    interface PassengerListView : BaseView {
        // 获取乘客列表成功
        fun onGetPassengerListSuccess(passengerList: ArrayList<PassengerData>)

        // 获取乘客列表失败
        fun onGetPassengerListFailed(message: String)

        // 刷新完毕
        fun onRefreshFinished()
    }

    /**
     * 乘客列表 Presenter
     */
    interface PassengerListPresenter : BasePresenter {
        /**
         * isRefresh exists only on the presenter; the model's getPassengerList lacks it.
         */
        fun getPassengerList(token: String, orderId: String, isRefresh: Boolean)
    }
}
