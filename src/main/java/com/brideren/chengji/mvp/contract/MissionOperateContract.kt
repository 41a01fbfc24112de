/*
 * Contract for refusing a mission: it fetches the list of refuse reasons and refuses a mission by
 * mission id and reason id. The view's single onOperateFailed covers both calls, and
 * onRefreshFinished is a hook separate from success and failure.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.model.RefuseReasonData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

interface MissionOperateContract {

    /**
     * 任务操作 Model
     */
    interface MissionOperateModel : BaseModel {
        fun getRefuseReasonList(token: String)

        /**
         * missionId and reasonId are adjacent Strings, so swapping them still compiles.
         */
        fun refuseMission(token: String, missionId: String, reasonId: String)
    }

    /**
     * 任务操作 View
     */
    interface MissionOperateView : BaseView {
        // 获取拒绝任务原因成功
        fun onGetRefuseReasonListSuccess(list: ArrayList<RefuseReasonData>)
        // 拒绝任务成功
        fun onRefuseMissionSuccess()
        // 刷新完毕
        fun onRefreshFinished()
        // 操作失败
        fun onOperateFailed(message: String)
    }

    /**
     * 任务操作 Presenter
     */
    interface MissionOperatePresenter : BasePresenter {
        /**
         * Only the reason-list fetch takes a loading flag; refuseMission does not.
         */
        fun getRefuseReasonList(token: String, isShowLoading: Boolean)

        fun refuseMission(token: String, missionId: String, reasonId: String)
    }
}
