/*
 * Fetches the orders of one mission and turns the server's JSON array into MissionOrderData
 * objects for a DataCallBack. getOrderList builds an HttpRequest from the Retrofit call and the
 * shared CompositeDisposable. It then attaches a listener that passes re-login, failure and
 * completion signals on unchanged and parses the payload only on success. detachLink clears that
 * composite, disposing whatever request subscriptions were registered in it. A parse error never
 * yields a partial list: the caller gets either the whole list or one failure message.
 */
package com.brideren.chengji.mvp.model

import com.amap.api.maps.model.LatLng
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.OrderListContract
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OrderListModelImpl(private val callBack: DataCallBack<ArrayList<MissionOrderData>>) : OrderListContract.OrderListModel {
    /**
     * Holds request subscriptions across every getOrderList call; clear() in detachLink disposes
     * them but leaves the composite reusable for later requests.
     */
    private val disposables = CompositeDisposable()

    override fun getOrderList(token: String, missionId: String) {
        val params = HashMap<String, String>()
        // The server names the mission id field tiId; the same missionId is also copied into every
        // parsed order below.
        params["tiId"] = missionId
        val httpRequest = HttpRequest(RetrofitFactory.api.getMissionOrderList(token, HttpRequest.paramsToJson(params)),
                disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                val ordersList = ArrayList<MissionOrderData>()
                try {
                    // The success payload must be a bare JSON array; an object or other text
                    // throws JSONException and lands in the catch below.
                    val ordersArray = JSONArray(resultJsonString)
                    // An empty array gives the range 0..-1, so the loop is skipped and onSuccess
                    // receives an empty list.
                    for (i in 0..(ordersArray.length() - 1)) {
                        // Each element is turned to text and parsed again, so an element that is
                        // not a JSON object throws and fails the whole list.
                        val jsonObject = JSONObject(ordersArray.get(i).toString())
                        val oiId = jsonObject.optString("oiId")
                        val ostName = jsonObject.optString("ostName")
                        val ciSendTime = jsonObject.optString("ciSendTime")
                        // olName carries both city names joined by an em dash; piece 0 becomes the
                        // start city and piece 1 the end city.
                        val startCityName = DataUtil.cutString(jsonObject.optString("olName"), "—", 0)
                        val endCityName = DataUtil.cutString(jsonObject.optString("olName"), "—", 1)
                        val startAddressName = jsonObject.optString("oiStartAddress")
                        val endAddressName = jsonObject.optString("oiEndAddress")
                        // Points are read in longitude,latitude order: for "120.1,30.2", piece 1
                        // (30.2) is the latitude and piece 0 (120.1) the longitude.
                        val startAddressLat = DataUtil.getDouble(DataUtil.cutString(jsonObject.optString("oiStartPoint"), ",", 1))
                        val startAddressLng = DataUtil.getDouble(DataUtil.cutString(jsonObject.optString("oiStartPoint"), ",", 0))
                        val startAddressLatLng = LatLng(startAddressLat, startAddressLng)
                        val endAddressLat = DataUtil.getDouble(DataUtil.cutString(jsonObject.optString("oiEndPoint"), ",", 1))
                        val endAddressLng = DataUtil.getDouble(DataUtil.cutString(jsonObject.optString("oiEndPoint"), ",", 0))
                        val endAddressLatLng = LatLng(endAddressLat, endAddressLng)
                        val ciName = jsonObject.optString("ciName")
                        val ciTel = jsonObject.optString("ciTel")
                        val ciNum = jsonObject.optInt("ciNum")
                        val note = jsonObject.optString("note")
                        val noteImg = jsonObject.optString("content")
                        // A missing content key also yields "" from optString, so it counts as no
                        // uploaded image.
                        val hasNoteImg = noteImg.isNotEmpty()   //照片内容做空判断，若非空，则说明已上传图片
                        val ciTotalPrice = jsonObject.optString("ciTotalPrice")
                        val seatInfo = jsonObject.optString("seatInfo")
                        // optInt gives 0 when ciState is missing or not numeric, so such an order
                        // gets ORDER_STATE_NO_GET_ON. The values 0, 1 and 3 pick NO_GET_ON, GET_ON
                        // and GET_OFF, while any other value, such as 2, becomes
                        // ORDER_STATE_ERROR.
                        when (jsonObject.optInt("ciState")) {
                            0 -> {
                                val order = MissionOrderData(MissionOrderData.ORDER_STATE_NO_GET_ON, oiId, missionId, ostName, ciSendTime,
                                        startCityName, endCityName, startAddressName, endAddressName,
                                        startAddressLatLng, endAddressLatLng, ciName, ciTel,
                                        ciNum, note, hasNoteImg, ciTotalPrice, seatInfo)
                                ordersList.add(order)
                            }
                            1 -> {
                                val order = MissionOrderData(MissionOrderData.ORDER_STATE_GET_ON, oiId, missionId, ostName, ciSendTime,
                                        startCityName, endCityName, startAddressName, endAddressName,
                                        startAddressLatLng, endAddressLatLng, ciName, ciTel,
                                        ciNum, note, hasNoteImg, ciTotalPrice, seatInfo)
                                ordersList.add(order)
                            }
                            3 -> {
                                val order = MissionOrderData(MissionOrderData.ORDER_STATE_GET_OFF, oiId, missionId, ostName, ciSendTime,
                                        startCityName, endCityName, startAddressName, endAddressName,
                                        startAddressLatLng, endAddressLatLng, ciName, ciTel,
                                        ciNum, note, hasNoteImg, ciTotalPrice, seatInfo)
                                ordersList.add(order)
                            }
                            else -> {
                                val order = MissionOrderData(MissionOrderData.ORDER_STATE_ERROR, oiId, missionId, ostName, ciSendTime,
                                        startCityName, endCityName, startAddressName, endAddressName,
                                        startAddressLatLng, endAddressLatLng, ciName, ciTel,
                                        ciNum, note, hasNoteImg, ciTotalPrice, seatInfo)
                                ordersList.add(order)
                            }
                        }
                    }
                    // Reached only when every element parsed, so the caller never sees a partial
                    // list.
                    callBack.onSuccess(ordersList)
                } catch (e: JSONException) {
                    // Any JSONException in the loop drops the orders built so far and reports one
                    // fixed message instead.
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
        // The listener is attached before doRequest so the result callbacks are in place when the
        // request starts.
        httpRequest.doRequest()
    }

    override fun detachLink() {
        // clear() rather than dispose() keeps the composite usable, so getOrderList can still be
        // called after a detach.
        disposables.clear()
    }
}
