/*
 * Callback for operations whose success carries no data, on top of the shared base hooks.
 */
package com.brideren.chengji.mvp.callback

interface NullCallBack : BaseCallBack {

    // 普通更新数据回调
    fun onSuccess()
}
