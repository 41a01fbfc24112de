/*
 * Shared outcome hooks for re-login, completion and failure with a message, which most callbacks
 * here inherit.
 */
package com.brideren.chengji.mvp.callback

interface BaseCallBack {

    // 重新登录
    fun onReLogin()

    // 操作完成
    fun onComplete()

    // 失败
    fun onFailed(message: String)
}
