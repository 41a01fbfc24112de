/*
 * Fetches the service phone number for a token and routes the model's DataCallBack<String> events
 * to the view. Showing the loading indicator is optional per request, but onComplete calls
 * hideLoading whether or not showLoading ran. Re-login requests and failures pass straight
 * through.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.CustomerServiceContract
import com.brideren.chengji.mvp.model.CustomerServiceModelImpl

class CustomerServicePresenterImpl(customerServiceView: CustomerServiceContract.CustomerServiceView?) : CustomerServiceContract.CustomerServicePresenter, DataCallBack<String> {

    private var customerServiceView: CustomerServiceContract.CustomerServiceView? = customerServiceView

    private val customerServiceModel = CustomerServiceModelImpl(this)

    override fun getServicePhone(token: String, isShowLoading: Boolean) {
        if (isShowLoading) {
            customerServiceView?.showLoading("加载中...")
        }
        customerServiceModel.getServicePhone(token)
    }

    /**
     * After this, callbacks still arriving from the model reach no view, since every forward uses
     * a safe call.
     */
    override fun detachView() {
        customerServiceView = null
        customerServiceModel.detachLink()
    }

    override fun onSuccess(data: String) {
        customerServiceView?.onGetServicePhoneSuccess(data)
    }

    override fun onReLogin() {
        customerServiceView?.relogin()
    }

    override fun onFailed(message: String) {
        customerServiceView?.onGetServicePhoneFailed(message)
    }

    override fun onComplete() {
        customerServiceView?.hideLoading()
    }

}
