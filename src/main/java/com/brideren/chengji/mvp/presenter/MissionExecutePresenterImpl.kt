/*
 * Drives the mission-execution screen: each request method first shows a progress indicator on the
 * view, then hands the token and the mission or order data to a MissionExecuteModelImpl. That
 * model is built with this presenter as its callback. Results come back through the
 * MissionExecuteCallBack overrides below, which pass them on to the view through safe calls, so
 * once detachView has cleared the view any late result is dropped. Only the find-issued-mission
 * results also stop the refresh indicator, while onComplete hides the dialog opened by the
 * operation methods.
 */
package com.brideren.chengji.mvp.presenter

import android.content.Context

import com.brideren.chengji.model.MissionData
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.callback.MissionExecuteCallBack
import com.brideren.chengji.mvp.contract.MissionExecuteContract
import com.brideren.chengji.mvp.model.MissionExecuteModelImpl

import java.util.ArrayList

class MissionExecutePresenterImpl(private var missionExecuteView: MissionExecuteContract.MissionExecuteView?) : MissionExecuteContract.MissionExecutePresenter, MissionExecuteCallBack {

    /**
     * Created with this presenter as its callback, so the model's replies land in the overrides
     * below; it lives as long as the presenter does.
     */
    private val missionExecuteModel: MissionExecuteModelImpl = MissionExecuteModelImpl(this)

    /**
     * With isShowLoading false no refresh indicator is started, but the flag still goes to the
     * model, and the success callbacks carry a flag of the same name on to the view.
     */
    override fun findIssuedMission(token: String, isShowLoading: Boolean) {
        if (isShowLoading)
            missionExecuteView?.onStartRefreshLoading()
        missionExecuteModel.findIssuedMission(token, isShowLoading)
    }

    override fun passengerGetOn(context: Context, token: String, missionOrderData: MissionOrderData) {
        missionExecuteView?.showLoading("加载中...")
        missionExecuteModel.passengerGetOn(context, token, missionOrderData)
    }

    /**
     * The whole orderList goes to the model along with the order being dropped off, and the
     * get-off success callback reports whether the mission is now completed.
     */
    override fun passengerGetOff(context: Context, token: String, missionOrderData: MissionOrderData, orderList: ArrayList<MissionOrderData>) {
        missionExecuteView?.showLoading("加载中...")
        missionExecuteModel.passengerGetOff(context, token, missionOrderData, orderList)
    }

    override fun startMission(context: Context, token: String, missionData: MissionData) {
        missionExecuteView?.showLoading("执行中...")
        missionExecuteModel.startMission(context, token, missionData)
    }

    override fun completeMission(context: Context, token: String, missionData: MissionData) {
        missionExecuteView?.showLoading("结束中...")
        missionExecuteModel.completeMission(context, token, missionData)
    }

    /**
     * Clearing the view turns every later callback into a no-op through the safe calls, and the
     * model is detached as well, so a screen that is going away should call this.
     */
    override fun detachView() {
        missionExecuteView = null
        missionExecuteModel.detachLink()
    }

    /**
     * The refresh indicator is stopped on a found mission, on no mission and on failure alike,
     * whatever isShowLoading was when the request started.
     */
    override fun onFindIssuedMissionSuccess(missionData: MissionData, orderList: ArrayList<MissionOrderData>, isShowLoading: Boolean) {
        missionExecuteView?.onStopRefreshLoading()
        missionExecuteView?.onFindIssuedMissionSuccess(missionData, orderList, isShowLoading)
    }

    override fun onNotFindIssuedMissionSuccess(isShowLoading: Boolean) {
        missionExecuteView?.onStopRefreshLoading()
        missionExecuteView?.onNotFindIssuedMissionSuccess(isShowLoading)
    }

    override fun onFindIssuedMissionFailed(message: String) {
        missionExecuteView?.onStopRefreshLoading()
        missionExecuteView?.onFindIssuedMissionFailed(message)
    }

    override fun onOperatePassengerGetOnSuccess(missionId: String, orderId: String) {
        missionExecuteView?.onOperatePassengerGetOnSuccess(missionId, orderId)
    }

    override fun onOperatePassengerGetOnFailed(message: String) {
        missionExecuteView?.onOperatePassengerGetOnFailed(message)
    }

    override fun onOperatePassengerGetOffSuccess(missionId: String, orderId: String, missionCompleted: Boolean) {
        missionExecuteView?.onOperatePassengerGetOffSuccess(missionId, orderId, missionCompleted)
    }

    override fun onOperatePassengerGetOffFailed(message: String) {
        missionExecuteView?.onOperatePassengerGetOffFailed(message)
    }

    override fun onOperateMissionStartSuccess() {
        missionExecuteView?.onOperateMissionStartSuccess()
    }

    override fun onOperateMissionStartFailed(message: String) {
        missionExecuteView?.onOperateMissionStartFailed(message)
    }

    override fun onOperateMissionCompleteSuccess() {
        missionExecuteView?.onOperateMissionCompleteSuccess()
    }

    override fun onOperateMissionCompleteFailed(message: String) {
        missionExecuteView?.onOperateMissionCompleteFailed(message)
    }

    override fun onReLogin() {
        missionExecuteView?.relogin()
    }

    override fun onFailed(message: String) {}

    /**
     * This is the only place that hides the dialog shown by passengerGetOn, passengerGetOff,
     * startMission and completeMission.
     */
    override fun onComplete() {
        missionExecuteView?.hideLoading()
    }
}
