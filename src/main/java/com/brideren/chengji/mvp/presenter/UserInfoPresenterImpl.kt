/*
 * Serves two kinds of screen. One reads the user's name and points, and the other recovers or
 * changes the password. Each constructor fills only one of the two view fields, so the other stays
 * null and its safe calls are skipped. Every request goes to one model that reports back through
 * UserInfoCallBack. Re-login and completion are sent to both fields, so they reach whichever view
 * is set.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.UserInfoCallBack
import com.brideren.chengji.mvp.contract.UserInfoContract
import com.brideren.chengji.mvp.model.UserInfoModelImpl

class UserInfoPresenterImpl : UserInfoContract.UserInfoPresenter, UserInfoCallBack {
    private val userInfoModel: UserInfoModelImpl = UserInfoModelImpl(this)
    /**
     * After construction exactly one of these two fields is non-null, until detachView clears
     * both.
     */
    private var getUserInfoView: UserInfoContract.GetUserInfoView? = null
    private var userInfoOperateView: UserInfoContract.UserInfoOperateView? = null

    constructor(getUserInfoView: UserInfoContract.GetUserInfoView) {
        this.getUserInfoView = getUserInfoView
    }

    constructor(userInfoOperateView: UserInfoContract.UserInfoOperateView) {
        this.userInfoOperateView = userInfoOperateView
    }

    /**
     * Only the operate view shows loading. A presenter built for the info view still sends the
     * request, but no view hears the result.
     */
    override fun findPassword(mobile: String, verifyCode: String, newPassword: String) {
        userInfoOperateView?.showLoading("找回中...");
        userInfoModel.findPassword(mobile, verifyCode, newPassword)
    }

    override fun modifyPassword(token: String, mobile: String, password: String, newPassword: String) {
        userInfoOperateView?.showLoading("修改中...");
        userInfoModel.modifyPassword(token, mobile, password, newPassword);
    }

    override fun getUserInfo(token: String, isShowLoading: Boolean) {
        if (isShowLoading) {
            getUserInfoView?.showLoading("加载中...");
        }
        userInfoModel.getUserInfo(token)
    }

    /**
     * Unlike the other requests, the points query shows no loading message.
     */
    override fun getUserIntegral(token: String, phoneNum: String) {
        userInfoModel.getUserIntegral(token, phoneNum)
    }

    override fun detachView() {
        this.userInfoOperateView = null
        this.getUserInfoView = null
        this.userInfoModel.detachLink()
    }

    override fun onUserInfoOperateSuccess() {
        userInfoOperateView?.onUserInfoOperateSuccess()
    }

    override fun onUserInfoOperateFailed(message: String) {
        userInfoOperateView?.onUserInfoOperateFailed(message)
    }

    override fun onGetUserInfoSuccess(userName: String) {
        getUserInfoView?.onGetUserInfoSuccess(userName)
    }

    override fun onGetUserInfoFailed(message: String) {
        getUserInfoView?.onGetUserInfoFailed(message)
    }

    override fun onGetUserIntegralSuccess(integral: Double) {
        getUserInfoView?.onGetUserIntegralSuccess(integral)
    }

    override fun onGetUserIntegralFailed(message: String) {
        getUserInfoView?.onGetUserIntegralFailed(message)
    }

    override fun onReLogin() {
        userInfoOperateView?.relogin()
        getUserInfoView?.relogin()
    }

    override fun onComplete() {
        userInfoOperateView?.hideLoading()
        getUserInfoView?.hideLoading()
    }

    /**
     * The generic failure callback is empty, so only the specific failure callbacks above reach a
     * view.
     */
    override fun onFailed(message: String) {}
}
