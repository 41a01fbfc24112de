/*
 * Contract for marking one mission, given by its id together with a token, as the mission to
 * pre-execute. The presenter and model signatures match, and the view gets a plain success or a
 * failure message.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface MissionPreExecuteContract {

    /**
     * 任务预执行 Model
     */
    interface MissionPreExecuteModel : BaseModel {
        /**
         * Success carries no data, so the view gets nothing back about the chosen mission.
         */
        fun choosePreExecuteMission(token: String, missionId: String)
    }

    /**
     * 任务预执行 View
     */
    interface MissionPreExecuteView : BaseView {
        // 设置预执行任务成功
        fun onChoosePreExecuteMissionSuccess()

        // 设置预执行任务失败
        fun onChoosePreExecuteMissionFailed(message: String)
    }

    /**
     * 任务预执行 Presenter
     */
    interface MissionPreExecutePresenter : BasePresenter {
        fun choosePreExecuteMission(token: String, missionId: String)
    }
}
