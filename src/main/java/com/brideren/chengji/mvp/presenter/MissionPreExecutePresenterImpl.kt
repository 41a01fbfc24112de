/*
 * Marks one mission, chosen by id, as the one to execute next, using a MissionPreExecuteModelImpl.
 * Its NullCallBack replies carry no data, only success or a failure message.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.NullCallBack
import com.brideren.chengji.mvp.contract.MissionPreExecuteContract
import com.brideren.chengji.mvp.model.MissionPreExecuteModelImpl

class MissionPreExecutePresenterImpl(private var missionPreExecuteView: MissionPreExecuteContract.MissionPreExecuteView?) : MissionPreExecuteContract.MissionPreExecutePresenter, NullCallBack {

    private val missionPreExecuteModel: MissionPreExecuteModelImpl = MissionPreExecuteModelImpl(this)

    /**
     * The dialog opened here is closed only by onComplete, not by onSuccess or onFailed.
     */
    override fun choosePreExecuteMission(token: String, missionId: String) {
        missionPreExecuteView?.showLoading("加载中...")
        missionPreExecuteModel.choosePreExecuteMission(token, missionId)
    }

    /**
     * After this, replies from the model reach no view.
     */
    override fun detachView() {
        missionPreExecuteView = null
        missionPreExecuteModel.detachLink()
    }

    override fun onSuccess() {
        missionPreExecuteView?.onChoosePreExecuteMissionSuccess()
    }

    override fun onReLogin() {
        missionPreExecuteView?.relogin()
    }

    override fun onFailed(message: String) {
        missionPreExecuteView?.onChoosePreExecuteMissionFailed(message)
    }

    override fun onComplete() {
        missionPreExecuteView?.hideLoading()
    }
}
