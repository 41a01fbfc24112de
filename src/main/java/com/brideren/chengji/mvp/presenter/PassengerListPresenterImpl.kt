/*
 * Loads the passenger list for an order and forwards the model's results to the view. The view is
 * held as nullable so detachView can drop it. After that, the safe calls in each callback turn
 * late results into no-ops.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.model.PassengerData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.PassengerListContract
import com.brideren.chengji.mvp.model.PassengerListModelImpl

import java.util.ArrayList

class PassengerListPresenterImpl(private var passengerListView: PassengerListContract.PassengerListView?) :
        PassengerListContract.PassengerListPresenter, DataCallBack<ArrayList<PassengerData>> {
    private val passengerModel: PassengerListModelImpl = PassengerListModelImpl(this)

    override fun getPassengerList(token: String, orderId: String, isRefresh: Boolean) {
        // A refresh skips the loading message, while a first load shows it.
        if (!isRefresh) {
            passengerListView?.showLoading("加载中...")
        }
        // The result comes back later through the DataCallBack overrides below.
        passengerModel.getPassengerList(token, orderId);
    }

    override fun detachView() {
        this.passengerListView = null
        this.passengerModel.detachLink()
    }

    override fun onSuccess(data: ArrayList<PassengerData>) {
        passengerListView?.onGetPassengerListSuccess(data)
    }

    override fun onReLogin() {
        passengerListView?.relogin()
    }

    override fun onFailed(message: String) {
        passengerListView?.onGetPassengerListFailed(message)
    }

    override fun onComplete() {
        // Both calls run on every completion, so a single path ends either a refresh or a first
        // load. Calling hideLoading when no loading was shown is left to the view.
        passengerListView?.onRefreshFinished()
        passengerListView?.hideLoading()
    }
}
