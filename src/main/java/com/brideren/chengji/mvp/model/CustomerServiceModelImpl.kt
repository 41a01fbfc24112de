/*
 * Fetches the customer-service phone with the user's token and forwards the result or failure to
 * the callback. The HttpRequest gets its listener first and is only then started; its disposable
 * goes into the shared CompositeDisposable that detachLink clears.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.CustomerServiceContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONException
import org.json.JSONObject

class CustomerServiceModelImpl(private val callback: DataCallBack<String>) : CustomerServiceContract.CustomerServiceModel {

    private val disposables = CompositeDisposable()

    override fun getServicePhone(token: String) {

        HttpRequest(RetrofitFactory.api.getCustomerServicePhone(token), disposables).also {

            it.onRequestResultListener = object : HttpRequest.OnRequestResultListener {

                override fun onReLogin() {
                    callback.onReLogin()
                }

                override fun onSuccess(resultJsonString: String) {

                    try {

                        JSONObject(resultJsonString).also {

                            // optString yields a default instead of throwing when the key is
                            // absent, so only malformed JSON reaches the catch.
                            callback.onSuccess(it.optString("helpCener"))
                        }

                    } catch (e: JSONException) {

                        e.printStackTrace()
                        callback.onFailed("服务器数据出错，请联系系统管理员！")
                    }
                }

                override fun onFailed(message: String) {

                    callback.onFailed(message)
                }

                override fun onComplete() {

                    callback.onComplete()
                }
            }
        }.also {

            it.doRequest()
        }
    }

    override fun detachLink() {

        // clear, unlike dispose, leaves the container usable, so a later getServicePhone can still
        // add its request.
        disposables.clear()
    }
}
