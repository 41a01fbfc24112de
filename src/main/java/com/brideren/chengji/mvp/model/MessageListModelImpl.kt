/*
 * Loads the user's messages with their token, maps each JSON array entry to a MessageData of
 * content and creation time, and delivers the list to the callback. The HttpRequest gets its
 * listener before doRequest starts it, and its disposable sits in the CompositeDisposable that
 * detachLink clears to stop pending requests.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.model.MessageData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.MessageListContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MessageListModelImpl(private val callBack: DataCallBack<ArrayList<MessageData>>) : MessageListContract.MessageListModel {

    private val disposables = CompositeDisposable()

    override fun getMessageList(token: String) {

        val paramsJson = HttpRequest.paramsToJson(Any())

        HttpRequest(RetrofitFactory.api.getMessageListUrl(token, paramsJson), disposables).also {

            it.onRequestResultListener = object : HttpRequest.OnRequestResultListener {

                override fun onReLogin() {
                    callBack.onReLogin()
                }

                override fun onSuccess(resultJsonString: String) {

                    // Filled in reply order, so the list keeps the order of the array; an empty
                    // array gives an empty list that still goes to onSuccess.
                    val list = ArrayList<MessageData>()

                    try {

                        JSONArray(resultJsonString).also {

                            for (i in 0 until it.length()) {

                                // Every element must parse as an object; one bad entry discards
                                // the whole list.
                                with(JSONObject(it.get(i).toString())) {

                                    list.add(MessageData(optString("niContent"), optString("createTime")))
                                }
                            }
                        }

                    } catch (e: JSONException) {

                        e.printStackTrace()
                        callBack.onFailed("服务器数据出错，请联系系统管理员！")
                        // Stops here so the callback never gets both onFailed and onSuccess for
                        // one reply.
                        return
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
