/*
 * Sends a login request either by password or by verification code and, on success, hands the
 * callback a map with the bearer token and the mobile number. Both public entry points feed one
 * private builder that differs only in the type flag; the listener is set on the HttpRequest
 * before doRequest runs, and detachLink clears the shared CompositeDisposable.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.LoginContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap

class LoginModelImpl(private val callBack: DataCallBack<HashMap<String, String>>) : LoginContract.LoginModel {

    private val disposables = CompositeDisposable()

    override fun loginByPassword(mobile: String, password: String, clientId: String,
                                 mobileType: String) {

        // Type 0 marks a password login; the password goes in the password field.
        doLogin(0, mobile, password, clientId, mobileType)
    }

    override fun loginByVerifyCode(mobile: String, verifyCode: String, clientId: String,
                                   mobileType: String) {

        // Type 1 marks a code login; the code travels in the same password field, so type is the
        // only field that differs between the two request bodies.
        doLogin(1, mobile, verifyCode, clientId, mobileType)
    }

    private fun doLogin(type: Int, mobile: String, param: String, clientId: String,
                        mobileType: String) {

        val paramsJson = HashMap<String, Any?>().let {

            it["userName"] = mobile
            it["password"] = param
            it["diClientId"] = clientId
            it["mobileType"] = mobileType
            it["type"] = type
            HttpRequest.paramsToJson(it)
        }

        HttpRequest(RetrofitFactory.api.login(paramsJson), disposables).also {

            it.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
                override fun onReLogin() {
                    callBack.onReLogin()
                }

                override fun onSuccess(resultJsonString: String) {

                    // The reply is taken as the raw token: a result of abc is stored as Bearer abc
                    // under the token key.
                    HashMap<String, String>().also { map ->

                        map["token"] = "Bearer $resultJsonString"
                        map["mobile"] = mobile
                        callBack.onSuccess(map)
                    }
                }

                override fun onFailed(message: String) {

                    callBack.onFailed(message)
                }

                override fun onComplete() {

                    callBack.onComplete()
                }
            }
        }.also {

            it.doRequest()
        }
    }

    override fun detachLink() {

        disposables.clear()
    }
}
