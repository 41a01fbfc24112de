/*
 * Loads the passengers of one order and hands them to a DataCallBack as PassengerData entries with
 * name, ID card and phone. getPassengerList sends the order id. On success it reads a JSON object
 * whose rows field holds the array, while re-login, failure and completion are passed on
 * untouched. detachLink clears the composite that the request was registered with.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.model.PassengerData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.PassengerListContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PassengerListModelImpl(private val callBack: DataCallBack<ArrayList<PassengerData>>)
    : PassengerListContract.PassengerListModel {
    private val disposables = CompositeDisposable()

    override fun getPassengerList(token: String, orderId: String) {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        val httpRequest = HttpRequest(RetrofitFactory.api.getOrderPassengerList(token, HttpRequest.paramsToJson(params)),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                val passengerList = ArrayList<PassengerData>()
                try {
                    val ordersObj = JSONObject(resultJsonString)
                    // optString returns "" when rows is missing, and JSONArray("") then throws, so
                    // a reply without rows becomes the failure message rather than an empty list.
                    val ordersString = ordersObj.optString("rows")
                    val ordersArray = JSONArray(ordersString)
                    for (i in 0..(ordersArray.length() - 1)){
                        val jsonObject = JSONObject(ordersArray.get(i).toString())
                        // getString throws when a key is absent, so one passenger without name,
                        // idcard or phone fails the whole list.
                        val name = jsonObject.getString("name")
                        val idCard = jsonObject.getString("idcard")
                        val phone = jsonObject.getString("phone")
                        val passenger =  PassengerData(name, idCard, phone)
                        passengerList.add(passenger)
                    }
                    // An empty rows array skips the loop and delivers an empty list.
                    callBack.onSuccess(passengerList)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callBack.onFailed("服务器数据出错，请联系系统管理员！")
                }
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
