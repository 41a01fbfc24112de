/*
 * User-account contract with one model and one presenter serving two views. One view receives the
 * user name and integral results; the other receives success or failure of user-info operations.
 * Of all the calls, only the presenter form of getUserInfo adds a loading flag.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface UserInfoContract {

    /**
     * 用户信息 Model
     */
    interface UserInfoModel : BaseModel {
        /**
         * Needs only the token; the name returns as a String in onGetUserInfoSuccess.
         */
        fun getUserInfo(token: String)

        /**
         * mobile, password and newPassword are adjacent Strings, so a mix-up in their order still
         * compiles.
         */
        fun modifyPassword(token: String, mobile: String, password: String, newPassword: String)

        /**
         * The only call here without a token; it takes the mobile number and a verify code
         * instead.
         */
        fun findPassword(mobile: String, verifyCode: String, newPassword: String)

        /**
         * Integral lookup needs the phone number as well as the token; the view receives the
         * result as a Double.
         */
        fun getUserIntegral(token: String, phoneNum: String)
    }

    /**
     * 获取用户信息 View
     */
    interface GetUserInfoView : BaseView {
        // 获取用户信息成功
        fun onGetUserInfoSuccess(userName: String)

        // 获取用户信息失败
        fun onGetUserInfoFailed(message: String)

        // 获取用户积分成功
        fun onGetUserIntegralSuccess(integral: Double)

        // 获取用户积分失败
        fun onGetUserIntegralFailed(message: String)
    }

    /**
     * 用户信息操作 View
     */
    interface UserInfoOperateView : BaseView {
        // 操作成功
        fun onUserInfoOperateSuccess()

        // 操作失败
        fun onUserInfoOperateFailed(message: String)
    }

    /**
     * 用户信息 Presenter
     */
    interface UserInfoPresenter : BasePresenter {
        /**
         * isShowLoading is presenter-only; the model's getUserInfo takes just the token.
         */
        fun getUserInfo(token: String, isShowLoading: Boolean)

        fun modifyPassword(token: String, mobile: String, password: String, newPassword: String)

        fun findPassword(mobile: String, verifyCode: String, newPassword: String)

        fun getUserIntegral(token: String, phoneNum: String)
    }
}
