/*
 * Contract for requesting a verify code for a mobile number. No token is involved, and success
 * carries no data, so the code itself never reaches the view.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface VerifyCodeContract {

    /**
     * 验证码 Model
     */
    interface VerifyCodeModel : BaseModel {
        /**
         * Takes only the mobile number; the presenter and model signatures match.
         */
        fun getVerifyCode(mobile: String)
    }

    /**
     * 验证码 View
     */
    interface VerifyCodeView : BaseView {
        // 获取验证码成功
        fun onGetVerifyCodeSuccess()

        // 获取验证码失败
        fun onGetVerifyCodeFailed(message: String)
    }

    /**
     * 验证码 Presenter
     */
    interface VerifyCodePresenter : BasePresenter {
        fun getVerifyCode(mobile: String)
    }
}
