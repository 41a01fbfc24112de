/*
 * Holds the server base address and the endpoint paths that ServerApi's annotations reference;
 * they are const val so they can appear inside annotation arguments.
 */
package com.brideren.chengji.config

object UrlConfig {

    /**
     * The trailing slash matters: Retrofit resolves the slash-free relative paths below onto the
     * gunsApi/ segment, while a path starting with a slash would replace that segment.
     */
    const val baseUrl = "https://api.example/gunsApi/"
    /**
     * Every auth/ path is called with an Authorization header in ServerApi. Under driver/, only
     * this path, getPass and getVerifyCode are called without one.
     */
    const val loginUrl = "driver/auth"
    const val findPasswordUrl = "driver/getPass"
    const val modifyPasswordUrl = "driver/modifyPass"                                // 修改密码
    const val getCustomerServicePhoneUrl = "driver/getHelpCenter"                    // 拉取呼叫中心电话
    const val getVerifyCodeUrl = "driver/getVerifyCode"                            // 拉取验证码
    const val getDriverInfoUrl = "driver/getDriverInfo"                            // 拉取司机信息
    const val getDriverPointUrl = "driver/driverPoint"                            // 获取司机积分
    const val getAllMissionUrl = "auth/taskInf/pageList"                            // 获取所有任务
    const val findIssuedMissionUrl = "auth/taskInf/firstList"                        // 拉取下发的任务
    const val choosePreExecuteMissionUrl = "auth/taskInf/updateSelectTask"        // 选择了一个准备执行的任务
    const val refusedMissionUrl = "auth/taskInf/refuseTask"                        // 拒绝下发的任务
    const val executeMissionUrl = "auth/taskInf/startTask"                        // 开始执行一个任务
    const val completeMissionUrl = "auth/taskInf/endTask"                            // 完成任务
    const val passengerGetOnUrl = "auth/orderInf/upCar"                            // 乘客上车
    const val passengerGetOffUrl = "auth/orderInf/downCar"                        // 乘客下车
    const val getLineTypeListUrl = "auth/orderType/list"                            // 获取线路种类列表
    const val getRefuseReasonUrl = "auth/taskReleaseReason/list"                    // 获取拒绝任务理由列表
    const val getMessageListUrl = "auth/noticeInf/list"                            // 获取消息列表
    const val uploadOrderTraceUrl = "auth/coordinate/add"                            // 上传轨迹数据
    const val getMissionOrderListUrl = "auth/orderInf/selectListTaskOrder"        // 获取任务下所有订单
    const val getOrderPassengerListUrl = "auth/orderInf/queryOrderPassengers"        // 获取订单下所有乘客
    const val complaintPassengerUrl = "auth/orderInf/complaint"                    // 投诉乘客
}
