/*
 * Logs in either by password or by verification code. Both paths show a loading message and hand
 * the credentials, clientId and mobileType to LoginModelImpl. The model answers with a string map,
 * and the token and mobile are pulled from it for the view.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.LoginContract
import com.brideren.chengji.mvp.model.LoginModelImpl

class LoginPresenterImpl(loginView: LoginContract.LoginView?) : LoginContract.LoginPresenter, DataCallBack<HashMap<String, String>> {

    private var loginView: LoginContract.LoginView? = loginView

    private val loginModel = LoginModelImpl(this)

    override fun loginByPassword(mobile: String, password: String, clientId: String, mobileType: String) {
        loginView?.showLoading("登录中...")
        loginModel.loginByPassword(mobile, password, clientId, mobileType)
    }

    override fun loginByVerifyCode(mobile: String, verifyCode: String, clientId: String, mobileType: String) {
        loginView?.showLoading("登录中...")
        loginModel.loginByVerifyCode(mobile, verifyCode, clientId, mobileType)
    }

    override fun detachView() {
        loginView = null
        loginModel.detachLink()
    }

    /**
     * Success reaches the view only if both keys are present. For example, a map with a token but
     * no "mobile" entry produces neither onLoginSuccess nor onLoginFailed.
     */
    override fun onSuccess(data: HashMap<String, String>) {
        val token = data["token"]
        val mobile = data["mobile"]
        if (token != null && mobile != null) {
            loginView?.onLoginSuccess(token, mobile)
        }
    }

    override fun onReLogin() {
        loginView?.relogin()
    }

    override fun onFailed(message: String) {
        loginView?.onLoginFailed(message)
    }

    override fun onComplete() {
        loginView?.hideLoading()
    }

}
