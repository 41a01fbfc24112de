/*
 * Receives push-SDK callbacks, keeps the client id in StaticData and turns transmitted payloads
 * into app broadcasts. Only onReceiveClientId and onReceiveMessageData act; the other callbacks
 * are empty.
 */
package com.brideren.chengji.service

import android.content.Context
import android.content.Intent

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.brideren.chengji.config.StaticData

import org.json.JSONException
import org.json.JSONObject

// GTPushIntentService
// 个推消息监听事件服务类，接收SDK服务转发的各种事件
class GTPushIntentService: GTIntentService() {

    // 接收CID
    override fun onReceiveClientId(context: Context?, clientId: String?) {
        if (clientId != null) {
            StaticData.GTClientId = clientId
        }
    }

    // 接收透传数据
    override fun onReceiveMessageData(context: Context?, message: GTTransmitMessage?) {
        if (message != null) {
            try {
                // The payload bytes are read as UTF-8 JSON; a payload that is not a JSON object
                // throws JSONException, which is logged and otherwise ignored.
                val str = String(message.payload, Charsets.UTF_8)
                val json = JSONObject(str)
                // A missing ope field yields an empty string, which matches no branch, so only ope
                // "add" sends the new-mission broadcast.
                val ope = json.optString("ope", "")
                when (ope) {
                    "add" -> {
                        sendBroadcast(Intent("com.brideren.chengji.recivedNewMission"))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: GTNotificationMessage?) {

    }

    override fun onNotificationMessageClicked(context: Context?, message: GTNotificationMessage?) {

    }

    override fun onReceiveServicePid(context: Context?, pId: Int) {

    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveCommandResult(context: Context?, message: GTCmdMessage?) {

    }

}
