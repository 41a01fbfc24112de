/*
 * Countdown listener that does not extend BaseCallBack, so it has no failure or re-login hook.
 */
package com.brideren.chengji.mvp.callback

interface CountDownCallBack {

    // 取到倒计时值
    fun onGetCount(count: Long)

    // 完成倒计时
    fun onFinishedCountDown()
}
