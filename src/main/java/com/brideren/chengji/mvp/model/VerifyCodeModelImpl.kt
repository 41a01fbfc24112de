/*
 * Requests a verification code for a mobile number and relays the outcome to a NullCallBack. The
 * number is put under the "userName" key and turned into a JSON body. The request then runs
 * through HttpRequest, which is handed the shared CompositeDisposable. Each listener event is
 * forwarded one-to-one to the callback.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.NullCallBack
import com.brideren.chengji.mvp.contract.VerifyCodeContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory

import io.reactivex.disposables.CompositeDisposable

class VerifyCodeModelImpl(private val callBack: NullCallBack) : VerifyCodeContract.VerifyCodeModel {

    private val disposables = CompositeDisposable() //初始化一个被观察者容器，用与管理被观察者

    override fun getVerifyCode(mobile: String) {
        val params = HashMap<String, String>()
        params["userName"] = mobile
        val observable = RetrofitFactory.api.getVerifyCode(HttpRequest.paramsToJson(params))
        val httpRequest = HttpRequest(observable, disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {

            override fun	onReLogin() {
                callBack.onReLogin()
            }

            // The response text is dropped here, because the callback's onSuccess takes no data
            // and only the outcome matters.
            override fun onSuccess(resultJsonString: String) {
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

    /**
     * clear disposes the tracked subscriptions but leaves the container usable, so getVerifyCode
     * can still be called after detaching.
     */
    override fun detachLink() {
        disposables.clear()
    }

}
