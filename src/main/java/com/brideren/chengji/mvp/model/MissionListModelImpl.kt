package com.brideren.chengji.mvp.model

import com.brideren.chengji.config.AppConfig
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.mvp.callback.PageDataCallBack
import com.brideren.chengji.mvp.contract.MissionListContract
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads one page of the driver's missions of a line type within a date range. Init and refresh
 * always fetch page 1; each of the three reports through its own success method.
 */
class MissionListModelImpl(private val callBack: PageDataCallBack<ArrayList<MissionData>>) : MissionListContract.MissionListModel {

    private val disposables = CompositeDisposable()

    override fun initData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int) {
        getMissionPage(token, lineTypeId, startDate, endDate, 1, numberPerPage) { callBack.onInitDataSuccess(it) }
    }

    override fun refreshData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int) {
        getMissionPage(token, lineTypeId, startDate, endDate, 1, numberPerPage) { callBack.onRefreshDataSuccess(it) }
    }

    override fun loadMoreData(token: String, lineTypeId: String, startDate: String, endDate: String, currentPageIndex: Int, numberPerPage: Int) {
        getMissionPage(token, lineTypeId, startDate, endDate, currentPageIndex, numberPerPage) { callBack.onLoadDataSuccess(it) }
    }

    /**
     * Empty dates mean no limit on that end of the range. Page numbers start at 1.
     */
    private fun getMissionPage(token: String, lineTypeId: String, startDate: String, endDate: String, pageNumber: Int, pageSize: Int,
                               onSuccess: (ArrayList<MissionData>) -> Unit) {
        val params = HashMap<String, Any>()
        params["otCode"] = lineTypeId
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["pageNumber"] = pageNumber
        params["pageSize"] = pageSize
        val httpRequest = HttpRequest(RetrofitFactory.api.getAllMission(token, HttpRequest.paramsToJson(params)), disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                val list = ArrayList<MissionData>()
                try {
                    // The reply is an object with the page's missions under "rows".
                    val missionArray = JSONArray(JSONObject(resultJsonString).optString("rows"))
                    for (i in 0 until missionArray.length()) {
                        with(JSONObject(missionArray.get(i).toString())) {
                            val startTime = optString("tiStartTime")
                            // As for the issued mission, plus an end time marking a completed one.
                            val state = when {
                                optString("tiEndTime").isNotEmpty() -> MissionData.MISSION_STATE_COMPLETED
                                startTime.isEmpty() -> MissionData.MISSION_STATE_UNEXECUTED
                                AppUtil.getMillisByTime(startTime) == 0L -> MissionData.MISSION_STATE_ERROR
                                System.currentTimeMillis() >= AppUtil.getMillisByTime(startTime) + AppConfig.executingMissionCanCompleteTime -> MissionData.MISSION_STATE_EXECUTING_CAN_COMPLETE
                                else -> MissionData.MISSION_STATE_EXECUTING_CAN_NOT_COMPLETE
                            }
                            list.add(MissionData(state, optString("tiId"), optString("firstSendTime"), startTime, optString("otName"),
                                    DataUtil.cutString(optString("olName"), "—", 0), DataUtil.cutString(optString("olName"), "—", 1),
                                    optInt("tiCustomerCount"), optString("note")))
                        }
                    }
                    onSuccess(list)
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
