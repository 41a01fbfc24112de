/*
 * Serializable order belonging to a mission, linked through missionId. It carries booking time,
 * pickup and drop-off addresses with AMap LatLng points, the passenger contact, a complaint flag,
 * the total price and seat info.
 */
package com.brideren.chengji.model

import com.amap.api.maps.model.LatLng

import java.io.Serializable

/**
 * 描述：任务订单列表数据
 */

class MissionOrderData(var orderState: Int, var orderId: String, var missionId: String,//任务id
                       var missionTypeName: String,//任务类型名称(企业任务、包车任务)
                       var bookTime: String, //订单日期(订单日期为任务日期)
                       var startCity: String, var endCity: String, var startAddress: String,//上车点
                       var endAddress: String,//下车点
                       var startPoint: LatLng, var endPoint: LatLng,
                       var contactPassenger: String,//上车联系人
                       var contactMobile: String,//上车联系人电话
                       var passengerCount: Int, var remark: String, var isComplaint: Boolean, //投诉标记,true:已投诉
                       var totalPrice: String, //订单总价
                       var seatInfo: String //车辆座位信息
) : Serializable {

    /**
     * Prints every field, including the contact name and phone number, so logging an order writes
     * out the passenger's contact details.
     */
    override fun toString(): String {
        return "MissionOrderData(orderState=$orderState, orderId='$orderId', missionId='$missionId', missionTypeName='$missionTypeName', bookTime='$bookTime', startCity='$startCity', endCity='$endCity', startAddress='$startAddress', endAddress='$endAddress', startPoint=$startPoint, endPoint=$endPoint, contactPassenger='$contactPassenger', contactMobile='$contactMobile', passengerCount=$passengerCount, remark='$remark', isComplaint=$isComplaint, totalPrice='$totalPrice', seatInfo='$seatInfo')"
    }

    /**
     * Order states run from 1 to 4: not yet boarded, boarded, got off, and error. These are
     * separate from the MissionData states, even though some of the numbers overlap.
     */
    companion object {
        //未上车
        const val ORDER_STATE_NO_GET_ON = 1
        //已上车
        const val ORDER_STATE_GET_ON = 2
        //已下车
        const val ORDER_STATE_GET_OFF = 3
        //订单异常
        const val ORDER_STATE_ERROR = 4
    }

}
