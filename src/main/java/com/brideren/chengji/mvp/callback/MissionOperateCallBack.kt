/*
 * Callback for refusing a mission: it reports the refuse-reason list and the outcome of a refusal,
 * beside the shared failure hooks.
 */
package com.brideren.chengji.mvp.callback

import com.brideren.chengji.model.RefuseReasonData

import java.util.ArrayList

interface MissionOperateCallBack : BaseCallBack {

    // 拒绝任务原因获取成功
    fun onGetRefuseReasonListSuccess(list: ArrayList<RefuseReasonData>)

    // 拒绝任务成功
    fun onRefuseMissionSuccess()
}
