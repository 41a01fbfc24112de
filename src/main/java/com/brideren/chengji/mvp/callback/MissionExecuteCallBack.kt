/*
 * Callback for the results of executing an issued mission. It has the same methods as
 * MissionExecuteContract.MissionExecuteView, except for that view's refresh-loading hooks. Finding
 * the issued mission, starting, completing, and passengers getting on and off each have a success
 * method and a failed method, and each failed method carries only a message.
 */
package com.brideren.chengji.mvp.callback

import com.brideren.chengji.model.MissionData
import com.brideren.chengji.model.MissionOrderData

import java.util.ArrayList

/**
 * Finding the mission has two success outcomes: a mission with its order list, or none found.
 * Passenger success hooks return mission and order ids, and the get-off hook also carries
 * missionCompleted.
 */
interface MissionExecuteCallBack : BaseCallBack {

    // 查询已发任务成功
    fun onFindIssuedMissionSuccess(missionData: MissionData,
                                   orderList: ArrayList<MissionOrderData>,
                                   isShowLoading: Boolean)

    // 查询已发任务失败
    fun onFindIssuedMissionFailed(message: String)

    // 没有已发任务
    fun onNotFindIssuedMissionSuccess(isShowLoading: Boolean)

    // 开始任务成功
    fun onOperateMissionStartSuccess()

    // 开始任务失败
    fun onOperateMissionStartFailed(message: String)

    // 完成任务成功
    fun onOperateMissionCompleteSuccess()

    // 完成任务失败
    fun onOperateMissionCompleteFailed(message: String)

    // 乘客上车成功
    fun onOperatePassengerGetOnSuccess(missionId: String, orderId: String)

    // 乘客上车失败
    fun onOperatePassengerGetOnFailed(message: String)

    // 乘客下车成功
    fun onOperatePassengerGetOffSuccess(missionId: String,
                                        orderId: String,
                                        missionCompleted: Boolean)

    // 乘客下车失败
    fun onOperatePassengerGetOffFailed(message: String)
}
