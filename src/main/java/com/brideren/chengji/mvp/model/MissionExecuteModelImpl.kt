/*
 * Loads the driver's issued mission and its orders, and reports pickup, drop-off, mission start
 * and mission completion to the server, passing every outcome to a MissionExecuteCallBack. Loading
 * runs two chained requests: findIssuedMission parses the first mission from the array it gets
 * back, then getMissionOrderList fetches that mission's orders before the callback receives both.
 * Each of the four operations first takes a one-off location fix, and the request is sent only
 * once the fix succeeds, carrying a "longitude,latitude" string and the address. Every request
 * shares one CompositeDisposable, which detachLink clears.
 */
package com.brideren.chengji.mvp.model

import android.content.Context

import com.amap.api.maps.model.LatLng
import com.brideren.chengji.config.AppConfig
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.callback.MissionExecuteCallBack
import com.brideren.chengji.mvp.contract.MissionExecuteContract
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.LocationUtil
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory

import io.reactivex.disposables.CompositeDisposable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 任务执行页面 Model 层实现类
 */
class MissionExecuteModelImpl(private val callBack: MissionExecuteCallBack): MissionExecuteContract.MissionExecuteModel {

    /**
     * Every HttpRequest built here receives this container, so detachLink's clear() can dispose
     * whatever they add to it. RxJava's clear, unlike dispose, leaves the container usable for
     * requests made after a detach.
     */
    private val disposables = CompositeDisposable()

    //------------------------------------------------- 网络请求 ----------------------------------------------------------
    override fun findIssuedMission(token: String, isShowLoading: Boolean) {
        // Only the token identifies the driver here; the body is built from an empty object, so it
        // carries no fields of its own.
        val request = HttpRequest(RetrofitFactory.api.findIssuedMission(token,
            HttpRequest.paramsToJson(Any())), disposables)
        // The listener must be assigned before doRequest is called, so that every outcome of the
        // request reaches the callback.
        request.onRequestResultListener = object :
                HttpRequest.OnRequestResultListener {

                // A successful load never goes to the callback directly from here. It continues
                // into getMissionOrderList, and only that request's success calls
                // onFindIssuedMissionSuccess.
                override fun onSuccess(resultJsonString: String) {
                    try {
                        // 请求业务网络成功，返回特定格式的处理数据
                        val mJsonArray = JSONArray(resultJsonString)

                        // An empty array means the driver has no issued mission. When there are
                        // several, only element 0 is read and the rest are ignored.
                        if (mJsonArray.length() == 0) {
                            // 回调当前暂无任务
                            callBack.onNotFindIssuedMissionSuccess(isShowLoading)
                        }else {
                            //  说明有任务数据，解析并回调任务数据
                            val mJsonObject = JSONObject(mJsonArray[0].toString())
                            // The olName text is passed to DataUtil.cutString twice with the "—"
                            // separator, at index 0 and index 1, so one server field fills two
                            // MissionData fields.
                            val missionData = MissionData(
                                when {
                                    mJsonObject.optString("tiStartTime").isEmpty() -> MissionData.MISSION_STATE_UNEXECUTED
                                    AppUtil.getMillisByTime(mJsonObject.optString("tiStartTime")) == 0L -> MissionData.MISSION_STATE_ERROR
                                    // The state is decided in this order: an empty start time
                                    // gives 1, a start time that getMillisByTime turns into 0
                                    // gives 5, and otherwise the 5-minute rule below gives 3 or 2.
                                    // The empty check must stay first so an empty string never
                                    // reaches the parser. executingMissionCanCompleteTime is 300000 ms, so with a
                                    // start time of 10:00:00 the state is 3 from 10:05:00 onwards
                                    // and 2 before that.
                                    System.currentTimeMillis() >= AppUtil.getMillisByTime(mJsonObject.optString("tiStartTime")) + AppConfig.executingMissionCanCompleteTime -> MissionData.MISSION_STATE_EXECUTING_CAN_COMPLETE
                                    else -> MissionData.MISSION_STATE_EXECUTING_CAN_NOT_COMPLETE
                                },
                                mJsonObject.optString("tiId"),
                                mJsonObject.optString("firstSendTime"),
                                mJsonObject.optString("tiStartTime"),
                                mJsonObject.optString("otName"),
                                DataUtil.cutString(mJsonObject.optString("olName"),"—",0),
                                DataUtil.cutString(mJsonObject.optString("olName"),"—",1),
                                mJsonObject.optInt("tiCustomerCount"),
                                mJsonObject.optString("note"))
                            // 获取该任务下的订单列表
                            getMissionOrderList(token, missionData, isShowLoading)
                        }
                    }catch (e: JSONException){
                        // Malformed JSON is reported through the same failed callback as a network
                        // error, using a fixed message, so the view cannot tell the two apart.
                        e.printStackTrace()
                        callBack.onFindIssuedMissionFailed("服务器数据出错，请联系系统管理员！")
                    }
                }

                // The fallback handlers only forward to the callback. onComplete fires here, and
                // fires again in getMissionOrderList when a mission is found, so a full load can
                // report completion twice.
                override fun onFailed(message: String) { callBack.onFindIssuedMissionFailed(message) }
                override fun onComplete() { callBack.onComplete() }
                override fun onReLogin() { callBack.onReLogin() }
            }
        request.doRequest()
    }

    /**
     * 根据任务 id 获取订单列表
     *
     * @param token 用户 token
     * @param missionData   任务信息数据模型
     * @param isShowLoading 是否展示等待框
     */
    private fun getMissionOrderList(token: String, missionData: MissionData, isShowLoading: Boolean) {
        // The only body field is the mission's id, which is read from the MissionData just parsed
        // in findIssuedMission.
        val params = HashMap<String?, String?>()
        params["tiId"] = missionData.missionId
        // The same shared disposables are used, so clearing in detachLink also cancels this
        // chained request if the first request has already finished.
        val request = HttpRequest(RetrofitFactory.api.getMissionOrderList(token,
            HttpRequest.paramsToJson(params)), disposables)
        request.onRequestResultListener = object :
                HttpRequest.OnRequestResultListener {

                // The mission and its orders reach the view together, in one callback, only after
                // this request succeeds. If it fails, the already-parsed mission is dropped.
                override fun onSuccess(resultJsonString: String) {
                    try {
                        // An empty array still ends in onFindIssuedMissionSuccess, with an empty
                        // order list.
                        val orderList = ArrayList<MissionOrderData>()

                        // 请求业务网络成功，返回特定格式的处理数据
                        val mJsonArray = JSONArray(resultJsonString)

                        for (i in 0 until mJsonArray.length()) {
                            // Each element is parsed on its own. A JSONException on any element
                            // discards the whole list and reports failure.
                            val mJsonObject = JSONObject(mJsonArray[i].toString())

                            // Points are stored as "longitude,latitude", so index 1 becomes
                            // LatLng's latitude and index 0 its longitude. For "120.1,30.2" the
                            // result is LatLng(30.2, 120.1). The content flag is true whenever
                            // that string is non-empty.
                            val orderData = MissionOrderData(
                                when (mJsonObject.optInt("ciState")) {
                                    0 -> MissionOrderData.ORDER_STATE_NO_GET_ON  // 待接
                                    1 -> MissionOrderData.ORDER_STATE_GET_ON  // 运送中
                                    3 -> MissionOrderData.ORDER_STATE_GET_OFF  // 已送到
                                    else -> MissionOrderData.ORDER_STATE_ERROR
                                },
                                mJsonObject.optString("oiId"),
                                missionData.missionId,
                                mJsonObject.optString("ostName"),
                                mJsonObject.optString("ciSendTime"),
                                DataUtil.cutString(mJsonObject.optString("olName"),"—",0),
                                DataUtil.cutString(mJsonObject.optString("olName"),"—",1),
                                mJsonObject.optString("oiStartAddress"),
                                mJsonObject.optString("oiEndAddress"),
                                LatLng(DataUtil.getDouble(DataUtil.cutString(mJsonObject.optString("oiStartPoint"),",",1)),
                                    DataUtil.getDouble(DataUtil.cutString(mJsonObject.optString("oiStartPoint"),",",0))),
                                LatLng(DataUtil.getDouble(DataUtil.cutString(mJsonObject.optString("oiEndPoint"),",",1)),
                                    DataUtil.getDouble(DataUtil.cutString(mJsonObject.optString("oiEndPoint"),",",0))),
                                mJsonObject.optString("ciName"),
                                mJsonObject.optString("ciTel"),
                                mJsonObject.optInt("ciNum"),
                                mJsonObject.optString("note"),
                                mJsonObject.optString("content").isNotEmpty(),
                                mJsonObject.optString("ciTotalPrice"),
                                mJsonObject.optString("seatInfo"))

                            // Orders keep the server's array order.
                            orderList.add(orderData)
                        }
                        // 回调任务及订单数据
                        callBack.onFindIssuedMissionSuccess(missionData, orderList, isShowLoading)
                    }catch (e: JSONException){
                        e.printStackTrace()
                        callBack.onFindIssuedMissionFailed("服务器数据出错，请联系系统管理员！")
                    }
                }

                override fun onFailed(message: String) { callBack.onFindIssuedMissionFailed(message) }
                override fun onComplete() { callBack.onComplete() }
                override fun onReLogin() { callBack.onReLogin() }
            }
        request.doRequest()

    }

    /**
     * 乘客上车
     */
    override fun passengerGetOn(context: Context, token: String, missionOrderData: MissionOrderData) {
        // A new LocationUtil is created on every call. The listener is registered first, and only
        // then does locateNow start the fix whose result drives the request.
        val location = LocationUtil(context)
        location.setOnGetLocationListener(object: LocationUtil.OnGetLocationListener{
            // The coordinate string puts longitude first, for example "120.1,30.2", which is the
            // same order getMissionOrderList reads its points in.
            override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                // Both ids come from the order itself, so the order's missionId must already be
                // set, as getMissionOrderList does.
                val request = HttpRequest(
                    RetrofitFactory.api.passengerGetOn(
                        token,
                        missionOrderData.missionId,
                        missionOrderData.orderId,
                        location.longitude.toString() + "," + location.latitude,
                        address
                    ),
                    disposables
                )
                request.onRequestResultListener = object :
                    HttpRequest.OnRequestResultListener {
                        // The local orderState changes only after the server accepts the request,
                        // so a failed request leaves the order in its previous state.
                        override fun onSuccess(resultJsonString: String) {
                            // 请求业务网络成功
                            missionOrderData.orderState = MissionOrderData.ORDER_STATE_GET_ON

                            callBack.onOperatePassengerGetOnSuccess(missionOrderData.missionId, missionOrderData.orderId)
                        }

                        override fun onFailed(message: String) { callBack.onOperatePassengerGetOnFailed(message) }
                        override fun onComplete() { callBack.onComplete() }
                        override fun onReLogin() { callBack.onReLogin() }
                    }
                request.doRequest()
            }

            // No request ran, so onComplete is called here in its place. It comes before the
            // failure callback, matching the shared location-failure message used by every
            // operation.
            override fun onGetLocationFailed() {
                callBack.onComplete()
                callBack.onOperatePassengerGetOnFailed("定位失败，请开启定位权限后打开网络连接和GPS进行定位！")
            }
        })
        location.locateNow()
    }

    /**
     * 乘客下车
     */
    override fun passengerGetOff(
        context: Context,
        token: String,
        missionOrderData: MissionOrderData,
        orderList: ArrayList<MissionOrderData>
    ) {
        val location = LocationUtil(context)
        location.setOnGetLocationListener(object: LocationUtil.OnGetLocationListener{
            // This path works like passengerGetOn. The difference is that on success it also
            // decides whether the whole mission is now finished.
            override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                val request = HttpRequest(
                    RetrofitFactory.api.passengerGetOff(
                        token,
                        missionOrderData.missionId,
                        missionOrderData.orderId,
                        location.longitude.toString() + "," + location.latitude,
                        address
                    ),
                    disposables
                )
                request.onRequestResultListener = object :
                    HttpRequest.OnRequestResultListener {
                    // The state is set before the scan, so if missionOrderData is one of
                    // orderList's entries it already counts as got off.
                    override fun onSuccess(resultJsonString: String) {
                        // 请求业务网络成功
                        missionOrderData.orderState = MissionOrderData.ORDER_STATE_GET_OFF

                        // 遍历乘客列表，判断是否有未上车、行程中状态
                        var isMissionComplete = true
                        // A single NO_GET_ON, GET_ON or ERROR order makes the result false. For
                        // example, with three orders where two are got off and this one is being
                        // dropped, all three are GET_OFF after the update and the result is true.
                        // An empty list also gives true.
                        for (mData in orderList) {
                            if (mData.orderState == MissionOrderData.ORDER_STATE_NO_GET_ON || mData.orderState == MissionOrderData.ORDER_STATE_GET_ON || mData.orderState == MissionOrderData.ORDER_STATE_ERROR) {
                                isMissionComplete = false
                                break
                            }
                        }

                        // isMissionComplete only tells the view what happened. No completeMission
                        // request is sent from here.
                        callBack.onOperatePassengerGetOffSuccess(missionOrderData.missionId, missionOrderData.orderId, isMissionComplete)
                    }

                    override fun onFailed(message: String) { callBack.onOperatePassengerGetOffFailed(message) }
                    override fun onComplete() { callBack.onComplete() }
                    override fun onReLogin() { callBack.onReLogin() }
                }
                request.doRequest()
            }

            // As in passengerGetOn, completion is reported first, then the location failure.
            override fun onGetLocationFailed() {
                callBack.onComplete()
                callBack.onOperatePassengerGetOffFailed("定位失败，请开启定位权限后打开网络连接和GPS进行定位！")
            }
        })
        location.locateNow()
    }

    /**
     * 开始任务接口
     */
    override fun startMission(context: Context, token: String, missionData: MissionData) {
        val location = LocationUtil(context)
        location.setOnGetLocationListener(object: LocationUtil.OnGetLocationListener{
            // The mission id and the current position are sent, and nothing in missionData is
            // changed locally on success. Any new state has to come from the view, for example
            // through a new findIssuedMission call.
            override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                val request = HttpRequest(
                    RetrofitFactory.api.executeMission(token, missionData.missionId, location.longitude.toString() + "," + location.latitude, address),
                    disposables
                )
                request.onRequestResultListener = object :
                    HttpRequest.OnRequestResultListener {
                    // The response body is ignored, and success is only signalled to the callback.
                    override fun onSuccess(resultJsonString: String) {
                        // 请求业务网络成功
                        callBack.onOperateMissionStartSuccess()
                    }

                    override fun onFailed(message: String) { callBack.onOperateMissionStartFailed(message) }
                    override fun onComplete() { callBack.onComplete() }
                    override fun onReLogin() { callBack.onReLogin() }
                }
                request.doRequest()
            }

            // Location failure is reported through the start-failed callback, after onComplete.
            override fun onGetLocationFailed() {
                callBack.onComplete()
                callBack.onOperateMissionStartFailed("定位失败，请开启定位权限后打开网络连接和GPS进行定位！")
            }
        })
        location.locateNow()
    }

    /**
     * 完成任务接口
     */
    override fun completeMission(context: Context, token: String, missionData: MissionData) {
        val location = LocationUtil(context)
        location.setOnGetLocationListener(object: LocationUtil.OnGetLocationListener{
            // This has the same shape as startMission but calls completeMission. Whether every
            // order is dropped off is not checked here, so that check is left to the caller, for
            // example using the flag from passengerGetOff.
            override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                val request = HttpRequest(
                    RetrofitFactory.api.completeMission(token, missionData.missionId, location.longitude.toString() + "," + location.latitude, address),
                    disposables
                )
                request.onRequestResultListener = object :
                    HttpRequest.OnRequestResultListener {
                    // On success missionData is left as it is, and the response body is not read.
                    override fun onSuccess(resultJsonString: String) {
                        // 请求业务网络成功
                        callBack.onOperateMissionCompleteSuccess()
                    }

                    override fun onFailed(message: String) { callBack.onOperateMissionCompleteFailed(message) }
                    override fun onComplete() { callBack.onComplete() }
                    override fun onReLogin() { callBack.onReLogin() }
                }
                request.doRequest()
            }

            // onComplete comes first so that any loading state is closed before the failure
            // message is shown.
            override fun onGetLocationFailed() {
                callBack.onComplete()
                callBack.onOperateMissionCompleteFailed("定位失败，请开启定位权限后打开网络连接和GPS进行定位！")
            }
        })
        location.locateNow()
    }

    /**
     * 解除关联
     */
    override fun detachLink() { disposables.clear() }
}
