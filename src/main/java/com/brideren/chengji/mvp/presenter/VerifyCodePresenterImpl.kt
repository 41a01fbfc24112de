/*
 * Asks the model to send a verification code to a mobile number. A loading message is shown first,
 * and success, failure, re-login and completion are routed back to the view.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.NullCallBack
import com.brideren.chengji.mvp.contract.VerifyCodeContract
import com.brideren.chengji.mvp.model.VerifyCodeModelImpl

class VerifyCodePresenterImpl(private var verifyCodeView: VerifyCodeContract.VerifyCodeView?) :
        VerifyCodeContract.VerifyCodePresenter, NullCallBack {
    private val verifyCodeModel = VerifyCodeModelImpl(this)

    override fun getVerifyCode(mobile: String) {
        verifyCodeView?.showLoading("获取验证码中...")
        verifyCodeModel.getVerifyCode(mobile)
    }

    /**
     * The view is cleared before the model link, so callbacks arriving afterwards touch no view.
     */
    override fun detachView() {
        this.verifyCodeView = null
        this.verifyCodeModel.detachLink()
    }

    override fun onSuccess() {
        verifyCodeView?.onGetVerifyCodeSuccess()
    }

    override fun onReLogin() {
        verifyCodeView?.relogin()
    }

    override fun onFailed(message: String) {
        verifyCodeView?.onGetVerifyCodeFailed(message)
    }

    override fun onComplete() {
        verifyCodeView?.hideLoading()
    }
}
