/*
 * Login contract with two entry points, password and verify code. Both also take a client id and a
 * mobile type. The presenter and model signatures are identical, and the view has one success and
 * failure pair shared by both methods; success carries a token and the mobile number.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface LoginContract {

    /**
     * 登录 Model
     */
    interface LoginModel : BaseModel {
        /**
         * Same parameter order as loginByVerifyCode, except for the second argument; because
         * password and verify code are both String, passing one in place of the other still
         * compiles.
         */
        fun loginByPassword(mobile: String, password: String, clientId: String, mobileType: String)

        fun loginByVerifyCode(mobile: String, verifyCode: String, clientId: String, mobileType: String)
    }

    /**
     * 登录 View
     */
    interface LoginView : BaseView {
        // 登录成功
        fun onLoginSuccess(token: String, mobile: String)

        // 登录失败
        fun onLoginFailed(message: String)
    }

    /**
     * 登录 Presenter
     */
    interface LoginPresenter : BasePresenter {
        fun loginByPassword(mobile: String, password: String, clientId: String, mobileType: String)

        fun loginByVerifyCode(mobile: String, verifyCode: String, clientId: String, mobileType: String)
    }
}
