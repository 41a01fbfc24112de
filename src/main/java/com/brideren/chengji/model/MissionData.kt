/*
 * Serializable mission record holding state, id, start and execute times, type name, route cities,
 * passenger count and remark. missionState is meant to hold one of the five companion constants.
 */
package com.brideren.chengji.model

import java.io.Serializable

/**
 * 描述：任务信息
 */

class MissionData(//任务状态
    var missionState: Int, var missionId: String, var missionStartTime: String, var missionExecuteTime: String, var missionTypeName: String,//企业任务(固定),包车任务(自定义)
    var missionStartCity: String, var missionEndCity: String,
    var passengerCount: Int,//多少人
    var remark: String) : Serializable {

    override fun toString(): String {
        return "MissionData(missionState=$missionState,missionId='$missionId',missionStartTime='$missionStartTime',missionExecuteTime='$missionExecuteTime',missionTypeName='$missionTypeName',missionStartCity='$missionStartCity',missionEndCity='$missionEndCity',passengerCount=$passengerCount,remark='$remark')"
    }

    /**
     * The states run from 1 to 5: unexecuted, two executing states, completed and error. The two
     * executing states differ only in whether the mission can be completed yet.
     */
    companion object {

        //未执行
        const val MISSION_STATE_UNEXECUTED = 1
        //任务执行中不能完成任务
        const val MISSION_STATE_EXECUTING_CAN_NOT_COMPLETE = 2
        //任务执行中可完成任务
        const val MISSION_STATE_EXECUTING_CAN_COMPLETE = 3
        //已完成
        const val MISSION_STATE_COMPLETED = 4
        //任务错误
        const val MISSION_STATE_ERROR = 5
    }

}
