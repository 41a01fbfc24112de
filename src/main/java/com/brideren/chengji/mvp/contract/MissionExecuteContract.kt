/*
 * Contract for running an issued mission: finding it, starting and completing it, and recording
 * each passenger getting on and off. The presenter and model declare identical signatures,
 * including the loading flag on findIssuedMission, which the view's found and not-found hooks also
 * take. Every state-changing call takes an Android Context and a token. The view has a success and
 * failed pair for each operation, plus start and stop refresh-loading hooks that
 * MissionExecuteCallBack lacks.
 */
package com.brideren.chengji.mvp.contract

import android.content.Context

import com.brideren.chengji.model.MissionData
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

/**
 * Nested Model, View and Presenter interfaces; apart from the two refresh-loading hooks, the
 * view's methods match MissionExecuteCallBack.
 */
interface MissionExecuteContract {

    /**
     * 任务执行 Model
     */
    interface MissionExecuteModel : BaseModel {
        /**
         * Has two success outcomes: a mission with its ArrayList of orders, or none found. Both
         * view hooks take isShowLoading, which gives the flag a route back to the view.
         */
        fun findIssuedMission(token: String, isShowLoading: Boolean)

        /**
         * Start and complete share one signature and take the whole MissionData rather than an id,
         * so at call sites the two differ only by name.
         */
        fun startMission(context: Context, token: String, missionData: MissionData)

        fun completeMission(context: Context, token: String, missionData: MissionData)

        /**
         * Works on one MissionOrderData; the view's success hook reports the mission id and order
         * id as Strings.
         */
        fun passengerGetOn(context: Context, token: String, missionOrderData: MissionOrderData)

        /**
         * Unlike passengerGetOn, this also takes the full order list, and the view's success hook
         * adds a missionCompleted flag. The list is the only argument here that covers orders
         * other than the one getting off.
         */
        fun passengerGetOff(context: Context,
                            token: String,
                            missionOrderData: MissionOrderData,
                            orderList: ArrayList<MissionOrderData>)
    }

    /**
     * 任务执行 View
     */
    interface MissionExecuteView : BaseView {
        // 查询已发任务成功
        fun onFindIssuedMissionSuccess(missionData: MissionData,
                                       orderList: ArrayList<MissionOrderData>,
                                       isShowLoading: Boolean)

        // 查询已发任务失败
        fun onFindIssuedMissionFailed(message: String)

        // 没有已发任务
        fun onNotFindIssuedMissionSuccess(isShowLoading: Boolean)

        // 开始刷新
        fun onStartRefreshLoading()

        // 停止刷新
        fun onStopRefreshLoading()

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

    /**
     * 任务执行 Presenter
     */
    interface MissionExecutePresenter : BasePresenter {
        /**
         * Keeps the loading flag in the model signature too, unlike the other contracts in this
         * package, where only the presenter takes it.
         */
        fun findIssuedMission(token: String, isShowLoading: Boolean)

        fun startMission(context: Context, token: String, missionData: MissionData)

        fun completeMission(context: Context, token: String, missionData: MissionData)

        fun passengerGetOn(context: Context, token: String, missionOrderData: MissionOrderData)

        /**
         * Same parameters, in the same order, as the model's passengerGetOff.
         */
        fun passengerGetOff(context: Context,
                            token: String,
                            missionOrderData: MissionOrderData,
                            orderList: ArrayList<MissionOrderData>)
    }
}
