/*
 * One track point for an order within a mission, with longitude, latitude, speed, device bearing
 * and a time string. Unlike most of the other models, it is not Serializable.
 */
package com.brideren.chengji.model

/**
 * 描述：订单轨迹实体
 */

class OrderTraceData(var missionId: String, var orderId: String, var longitude: Double, var latitude: Double, var speed: Float,//速度
                     var bearing: Float,//设备朝向
                     var time: String//轨迹时间
) {

    override fun toString(): String {
        return "OrderTraceData(missionId='$missionId', orderId='$orderId', longitude=$longitude, latitude=$latitude, speed=$speed, bearing=$bearing, time='$time')"
    }
}
