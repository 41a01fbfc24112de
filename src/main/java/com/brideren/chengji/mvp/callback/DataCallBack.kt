/*
 * Generic callback that adds one typed success result to the shared outcome hooks.
 */
package com.brideren.chengji.mvp.callback

interface DataCallBack<T> : BaseCallBack {

    // 普通获取数据回调
    fun onSuccess(data: T)
}
