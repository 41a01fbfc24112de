package com.brideren.chengji.mvp.model

import com.brideren.chengji.model.RefuseReasonData
import com.brideren.chengji.mvp.callback.MissionOperateCallBack
import com.brideren.chengji.mvp.contract.MissionOperateContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads the reasons a mission can be refused for, and refuses a mission with one of them.
 */
class MissionOperateModelImpl(private val callBack: MissionOperateCallBack) : MissionOperateContract.MissionOperateModel {

    private val disposables = CompositeDisposable()

    override fun getRefuseReasonList(token: String) {
        // A bare object is passed because this request carries no fields of its own.
        val httpRequest = HttpRequest(RetrofitFactory.api.getRefuseReason(token, HttpRequest.paramsToJson(Any())), disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                val list = ArrayList<RefuseReasonData>()
                try {
                    val reasonArray = JSONArray(resultJsonString)
                    for (i in 0 until reasonArray.length()) {
                        with(JSONObject(reasonArray.get(i).toString())) {
                            list.add(RefuseReasonData(optString("trrId"), optString("trrReason")))
                        }
                    }
                    callBack.onGetRefuseReasonListSuccess(list)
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

    override fun refuseMission(token: String, missionId: String, reasonId: String) {
        val httpRequest = HttpRequest(RetrofitFactory.api.refusedMission(token, missionId, reasonId), disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                callBack.onRefuseMissionSuccess()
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
