/*
 * Countdown MVP contract. The presenter's startCountDown takes the same total count as the
 * model's. The view gets each tick and the finish, and calls that enable or disable its
 * controller. Apart from those controller toggles, its hooks match CountDownCallBack.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface CountDownContract {

    /**
     * 倒计时 Model
     */
    interface CountDownModel : BaseModel {
        /**
         * Returns Unit, so tick values cannot come back as a result and must reach the caller
         * through separate calls such as the view's onGetCount.
         */
        fun startCountDown(totalCount: Long)
    }

    /**
     * 倒计时 View
     */
    interface CountDownView : BaseView {
        // 取到倒计时值
        fun onGetCount(count: Long)
        // 完成倒计时
        fun onCountDownFinished()
        // 使控件可用
        fun onEnableController()
        // 控件不可用
        fun onDisableController()
    }

    /**
     * 倒计时 Presenter
     */
    interface CountDownPresenter : BasePresenter {
        fun startCountDown(totalCount: Long)
    }
}
