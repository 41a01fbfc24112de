/*
 * Loads the line-type list with the user's token, turns the JSON array reply into LineTypeData
 * items and hands them to the callback with the first item preselected. A listener is attached to
 * the HttpRequest before doRequest starts it, and detachLink clears the CompositeDisposable
 * holding its disposable.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.model.LineTypeData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.LineInfoContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LineInfoModelImpl(private val callBack: DataCallBack<ArrayList<LineTypeData>>) : LineInfoContract.LineInfoModel {

    private val disposables = CompositeDisposable()

    override fun getLineTypeList(token: String) {

        val paramsJson = HttpRequest.paramsToJson(Any())

        HttpRequest(RetrofitFactory.api.getLineTypeList(token, paramsJson), disposables).also {

            it.onRequestResultListener = object : HttpRequest.OnRequestResultListener {

                override fun onReLogin() {
                    callBack.onReLogin()
                }

                override fun onSuccess(resultJsonString: String) {

                    val list = ArrayList<LineTypeData>()

                    try {

                        JSONArray(resultJsonString).also {

                            for (i in 0 until it.length()) {

                                // Each element is re-serialised and parsed as an object; an
                                // element that is not an object throws and fails the whole list.
                                with(JSONObject(it.get(i).toString())) {

                                    list.add(LineTypeData(optString("otCode"), optString("otName")))
                                }
                            }
                        }

                    } catch (e: JSONException) {

                        e.printStackTrace()
                        callBack.onFailed("服务器数据出错，请联系系统管理员！")
                        // Returning here keeps onSuccess from also firing with a partial list
                        // after onFailed.
                        return
                    }

                    // Marks only index 0 selected: for three items the flags are true, false,
                    // false; an empty list stays empty and is still passed to onSuccess.
                    list.forEachIndexed { index, data ->

                        data.isSelected = index == 0
                    }

                    callBack.onSuccess(list)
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
