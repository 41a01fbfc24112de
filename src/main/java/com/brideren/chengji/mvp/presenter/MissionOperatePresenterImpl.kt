/*
 * Handles refusing a mission. It fetches the list of refusal reasons and sends a refusal with the
 * chosen reason id, routing both requests through a MissionOperateModelImpl that answers through
 * MissionOperateCallBack. A failure in either request reaches the view as the same
 * onOperateFailed.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.model.RefuseReasonData
import com.brideren.chengji.mvp.callback.MissionOperateCallBack
import com.brideren.chengji.mvp.contract.MissionOperateContract
import com.brideren.chengji.mvp.model.MissionOperateModelImpl

import java.util.ArrayList

class MissionOperatePresenterImpl(private var missionOperateView: MissionOperateContract.MissionOperateView?) : MissionOperateContract.MissionOperatePresenter, MissionOperateCallBack {

    private val missionOperateModel: MissionOperateModelImpl = MissionOperateModelImpl(this)

    /**
     * isShowLoading is not passed to the model; it only decides whether the dialog appears here.
     */
    override fun getRefuseReasonList(token: String, isShowLoading: Boolean) {
        if (isShowLoading)
            missionOperateView?.showLoading("加载中...")

        missionOperateModel.getRefuseReasonList(token)
    }

    override fun refuseMission(token: String, missionId: String, reasonId: String) {
        missionOperateView?.showLoading("拒绝中...")
        missionOperateModel.refuseMission(token, missionId, reasonId)
    }

    override fun detachView() {
        missionOperateView = null
        missionOperateModel.detachLink()
    }

    override fun onGetRefuseReasonListSuccess(list: ArrayList<RefuseReasonData>) {
        missionOperateView?.onGetRefuseReasonListSuccess(list)
    }

    override fun onRefuseMissionSuccess() {
        missionOperateView?.onRefuseMissionSuccess()
    }

    override fun onReLogin() {
        missionOperateView?.relogin()
    }

    override fun onFailed(message: String) {
        missionOperateView?.onOperateFailed(message)
    }

    /**
     * Both indicators are cleared after either request, whichever of them was shown.
     */
    override fun onComplete() {
        missionOperateView?.onRefreshFinished()
        missionOperateView?.hideLoading()
    }
}
