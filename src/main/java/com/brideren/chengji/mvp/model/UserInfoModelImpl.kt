/*
 * Handles the driver's account calls, all reported to one UserInfoCallBack: password recovery,
 * password change, the profile name and the integral balance. Each method builds an HttpRequest on
 * the shared CompositeDisposable, attaches a listener and starts it, and detachLink clears that
 * composite for all of them at once. The two password calls share the onUserInfoOperate callbacks,
 * so the callback alone does not tell which of them finished. The name and integral calls each
 * have their own success and failure methods. Only findPassword sends no token.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.UserInfoCallBack
import com.brideren.chengji.mvp.contract.UserInfoContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONException
import org.json.JSONObject

class UserInfoModelImpl(private val callBack: UserInfoCallBack) : UserInfoContract.UserInfoModel {
    private val disposables = CompositeDisposable()

    override fun findPassword(mobile: String, verifyCode: String, newPassword: String) {
        // The Any value type lets type be stored as an Int while the other entries are strings.
        val params = HashMap<String, Any>()
        params["userName"] = mobile
        // Recovery sends the verification code under the password key and marks the request with
        // type 1; modifyPassword reuses the same keys with the old password and type 0.
        params["password"] = verifyCode
        params["npasswd"] = newPassword
        params["type"] = 1
        val httpRequest = HttpRequest(RetrofitFactory.api.findPassword(HttpRequest.paramsToJson(params)),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                // The body is ignored; any success reply is reported as done.
                callBack.onUserInfoOperateSuccess()
            }

            override fun onFailed(message: String) {
                callBack.onUserInfoOperateFailed(message)
            }

            override fun onComplete() {
                callBack.onComplete()
            }
        }
        httpRequest.doRequest()
    }

    override fun modifyPassword(token: String, mobile: String, password: String, newPassword: String) {
        val params = HashMap<String, Any>()
        params["userName"] = mobile
        params["password"] = password
        params["npasswd"] = newPassword
        params["type"] = 0
        val httpRequest = HttpRequest(RetrofitFactory.api.modifyPassword(token, HttpRequest.paramsToJson(params)),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                // As in findPassword, the reply body is not read.
                callBack.onUserInfoOperateSuccess()
            }

            override fun onFailed(message: String) {
                callBack.onUserInfoOperateFailed(message)
            }

            override fun onComplete() {
                callBack.onComplete()
            }
        }
        httpRequest.doRequest()
    }

    override fun getUserInfo(token: String) {
        val httpRequest = HttpRequest(RetrofitFactory.api.getDriverInfo(token),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                try {
                    val userInfo = JSONObject(resultJsonString)
                    // Only diName is read; if it is missing, optString yields "" and this is still
                    // reported as success.
                    callBack.onGetUserInfoSuccess(userInfo.optString("diName"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Only a body that is not a JSON object reaches here.
                    callBack.onGetUserInfoFailed("服务器数据出错，请联系系统管理员！")
                }
            }

            override fun onFailed(message: String) {
                callBack.onGetUserInfoFailed(message)
            }

            override fun onComplete() {
                callBack.onComplete()
            }
        }
        httpRequest.doRequest()
    }

    override fun getUserIntegral(token: String, phoneNum: String) {
        val params = HashMap<String, String>()
        params["phone"] = phoneNum
        val httpRequest = HttpRequest(RetrofitFactory.api.getDriverPoint(token, HttpRequest.paramsToJson(params)),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                try {
                    // The whole body is read as the number itself, so "12.5" gives 12.5, while
                    // text such as a JSON object throws NumberFormatException and becomes the
                    // failure message.
                    callBack.onGetUserIntegralSuccess(resultJsonString.toDouble())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    callBack.onGetUserIntegralFailed("服务器数据出错，请联系系统管理员！")
                }
            }

            override fun onFailed(message: String) {
                callBack.onGetUserIntegralFailed(message)
            }

            override fun onComplete() {
                callBack.onComplete()
            }
        }
        httpRequest.doRequest()
    }

    override fun detachLink() {
        // Clears every pending request started by the four methods above; the composite stays
        // usable for later calls.
        disposables.clear()
    }

}
