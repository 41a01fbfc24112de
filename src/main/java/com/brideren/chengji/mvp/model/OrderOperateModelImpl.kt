/*
 * Sends a complaint about an order and reports only success or failure through a NullCallBack. The
 * request is tied to a CompositeDisposable that detachLink clears, and every listener event is
 * passed to the callback without change.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.NullCallBack
import com.brideren.chengji.mvp.contract.OrderOperateContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable

class OrderOperateModelImpl(private val callBack: NullCallBack) : OrderOperateContract.OrderOperateModel{
    private val disposables = CompositeDisposable()

    override fun complaintOrder(token: String, orderId: String, complaintText: String) {
        val params = HashMap<String, String>()
        params["oiId"] = orderId
        // The complaint text goes to the server under the content key, next to the order id under
        // oiId.
        params["content"] = complaintText
        val httpRequest = HttpRequest(RetrofitFactory.api.complaintPassenger(token, HttpRequest.paramsToJson(params)),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                // The response body is ignored; any success reply counts as done.
                callBack.onSuccess()
            }

            override fun onFailed(message: String) {
                callBack.onFailed(message)
            }

            override fun onComplete() {
                callBack.onComplete()
            }
        }
        httpRequest.doRequest()
    }

    override fun detachLink() {
        disposables.clear()
    }

}
