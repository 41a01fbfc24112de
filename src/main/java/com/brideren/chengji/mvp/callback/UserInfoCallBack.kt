/*
 * Callback for user-info results. Name lookup, integral lookup and generic user-info operations
 * each have a success method and a failed method that carries a message, alongside the inherited
 * onFailed.
 */
package com.brideren.chengji.mvp.callback

interface UserInfoCallBack : BaseCallBack {

    // 获取用户信息成功
    fun onGetUserInfoSuccess(userName: String)

    // 获取用户信息失败
    fun onGetUserInfoFailed(message: String)

    // 获取用户积分成功
    fun onGetUserIntegralSuccess(integral: Double)

    // 获取用户积分失败
    fun onGetUserIntegralFailed(message: String)

    // 用户信息操作成功
    fun onUserInfoOperateSuccess()

    // 用户信息操作失败
    fun onUserInfoOperateFailed(message: String)
}
