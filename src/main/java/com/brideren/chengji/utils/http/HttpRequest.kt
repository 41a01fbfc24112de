/*
 * Runs a request Observable on the IO scheduler and delivers each raw response string on the
 * Android main thread. Each response is parsed as JSON and routed by its "code" field to the
 * listener. The subscription is added to the caller's CompositeDisposable so the owner can cancel
 * it. Set the listener before calling doRequest.
 */
package com.brideren.chengji.utils.http

import com.alibaba.fastjson.JSON
import com.brideren.chengji.utils.AppUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class HttpRequest(private val observable: Observable<String>,private var disposables: CompositeDisposable) {
    companion object {
        /*
         RequestBody.create是参数传递过程中的自动封装
         */
        fun paramsToJson(params:Any): RequestBody{
            // Serializes any object to a JSON string with fastjson and wraps it as an
            // application/json request body.
            return RequestBody.create(MediaType.parse("application/json"),JSON.toJSONString(params))
        }
    }

    var onRequestResultListener:OnRequestResultListener?=null

    fun doRequest() {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<String> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    // Registering here lets clearing or disposing the shared container cancel an
                    // in-flight request.
                    disposables.add(d)
                }

                override fun onNext(t: String?) {
                    try {
                        val result = JSONObject(t)
                        // 你可以根据服务器返回数据和你自己的业务逻辑，更精细化你需要返回的内容
                        val code = result.optInt("code")
                        // optInt returns 0 when "code" is missing, so such a body goes to
                        // onFailed. For example, {"code":500,"message":"x"} calls onFailed("x"),
                        // while {"code":200,"data":{...}} passes the data as a string.
                        if (code == 400) {
                            onRequestResultListener?.onReLogin()
                        } else if (code == 200) {
                            onRequestResultListener?.onSuccess(result.optString("data"))

                        } else {
                            onRequestResultListener?.onFailed(result.optString("message"))
                        }
                    } catch (e: JSONException) {
                        // A body that is not a JSON object, such as an HTML error page, lands
                        // here.
                        e.printStackTrace()
                        onRequestResultListener?.onFailed("服务器数据出错，请联系系统管理员！")
                    }

                    // onComplete follows every parsed or unparsable response.
                    onRequestResultListener?.onComplete()
                }

                override fun onError(e: Throwable?) {

                    // 获取onError的异常，你可以根据需要在合适的位置拨出合理的内容
                    if (e != null) {
                        AppUtil.showLog("网络请求失败：" + e.message)
                    }
                    // Transport and stream errors all get the same fixed message, followed by
                    // onComplete.
                    onRequestResultListener?.onFailed("请求服务器失败，请检查网络设置！")
                    onRequestResultListener?.onComplete()
                }

            })
    }

    interface OnRequestResultListener {
        /**
         * 如果成功，将返回回来的data的json数据返回过去
         */
        fun onSuccess(resultJsonString: String)

        /**
         * 如果失败，将返回回来的message的json数据返回过去
         */
        fun onFailed(message: String)

        /**
         * 处理完成后的回调
         */
        fun onComplete()

        /**
         * Called when the server replies with code 400.
         */
        fun onReLogin()
    }
}
