/*
 * Holds app-wide constants: the log tag, user-facing error messages, millisecond intervals and the
 * crash log directory on external storage.
 */
package com.brideren.chengji.config

import android.os.Environment

object AppConfig {

    const val TAG = "途途司机"

    // 服务器错误信息
    const val serverErrorMessage = "服务器数据出错，请联系系统管理员！"
    const val httpRequestFailedMessage = "请求服务器失败，请检查网络设置！"
    const val locationFailedMessage = "定位失败，请开启定位权限后打开网络连接和GPS进行定位！"

    const val locateOrderTime: Long = 5000 // 单位：毫秒
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes.
     */
    const val uploadOrderTraceTime: Long = 3 * 60 * 1000 // 上传订单轨迹间隔时间
    const val executingMissionCanCompleteTime = 300000L // 执行任务后需要再执行该任务300秒才能点击完成
    private val rootPath = "${Environment.getExternalStorageDirectory().absolutePath}/com.brideren.chengji"
    val crashLogPath = "${rootPath}/log"
}
