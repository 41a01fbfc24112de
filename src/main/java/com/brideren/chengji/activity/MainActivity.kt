package com.brideren.chengji.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.brideren.chengji.config.StaticData
import com.brideren.chengji.dialog.ConfirmDialog
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.LocationUtil
import com.brideren.chengji.utils.NoDoubleClickListener
import com.brideren.chengji.utils.PermissionApplyUtil
import com.brideren.chengji.view.SlidingUnlockView

class MainActivity {
    /**
     * 上下车确认对话框关闭监听器
     */
    inner class ConfirmDismissListener(private val confirmDialog: ConfirmDialog,
                                       private val missionOrderData: MissionOrderData) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // The dismiss listener runs however the dialog closes, so the order is acted on only
            // when the user confirmed it.
            if (confirmDialog.isConfirmed) {
                val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                    add(PermissionApplyUtil.PermissionData(Manifest.permission.ACCESS_FINE_LOCATION, "定位"))
                }
                // Each request replaces the shared permissionApplyUtil field, so the field always
                // holds the most recent request and its listener.
                permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
                permissionApplyUtil?.setOnPermissionRequestResultListener(object : PermissionApplyUtil.OnPermissionRequestResultListener {
                    override fun permissionRequestResult(allGranted: Boolean) {
                        if(allGranted){
                            // 已获取定位权限，可以进行乘客上车下车操作
                            when(missionOrderData.orderState){
                                // Order state 1 means boarding and 2 means alighting. Any other
                                // state does nothing even after the permission is granted.
                                1->{
                                    missionExecutePresenter.passengerGetOn(this@MainActivity, driverInfo.token, missionOrderData)
                                }

                                2->{
                                    // Alighting also takes the whole order list, unlike boarding.
                                    missionExecutePresenter.passengerGetOff(this@MainActivity, driverInfo.token, missionOrderData, missionOrderList)
                                }
                            }
                        }
                    }
                })
                permissionApplyUtil?.apply()
            }
        }

    }

    /**
     * 其他处理消息
     */
    inner class MissionHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Messages that arrive after the activity is destroyed are dropped, so no dialog, call
            // or map move starts on a dead activity.
            if(isActivityDestroyed()){
                return
            }

            // 联系乘客
            if(msg != null && msg.what == 2){
                // A message whose obj is not a MissionOrderData is ignored.
                val missionOrderData = msg.obj as? MissionOrderData ?: return
                val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                    add(PermissionApplyUtil.PermissionData(Manifest.permission.CALL_PHONE, "拨打电话"))
                }
                permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
                permissionApplyUtil?.setOnPermissionRequestResultListener(CallPermissionListener(missionOrderData))
                permissionApplyUtil?.apply()
            }else if(msg != null && msg.what == 3){
                val missionOrderData = msg.obj as? MissionOrderData ?: return

                // 乘客上车下车
                var trip = ""
                // The dialog wording follows the same state mapping that the dismiss listener uses
                // to pick the action.
                if(missionOrderData.orderState == 1){
                    trip = "上车"
                }else if(missionOrderData.orderState == 2){
                    trip = "下车"
                }

                val confirmDialog = ConfirmDialog(this@MainActivity, "确定${trip}吗？")
                confirmDialog.setOnDismissListener(ConfirmDismissListener(confirmDialog, missionOrderData))
                confirmDialog.show()
            }else if(msg != null && msg.what == 4){
                val missionOrderData = msg.obj as? MissionOrderData ?: return
                // State 1 centres on the pickup point and state 2 on the drop-off point, both at
                // zoom 15.
                if(missionOrderData.orderState == 1){
                    moveToPosition(relativeLayout_tookMissionMapCenter, missionOrderData.startPoint, 15f)
                }else if(missionOrderData.orderState == 2){
                    moveToPosition(relativeLayout_tookMissionMapCenter, missionOrderData.endPoint, 15f)
                }
            }
        }

        /**
         * 拨打电话回调
         */
        inner class CallPermissionListener(private val missionOrderData: MissionOrderData) : PermissionApplyUtil.OnPermissionRequestResultListener {
            override fun permissionRequestResult(allGranted: Boolean) {
                if(allGranted){
                    // ACTION_CALL dials straight away and needs CALL_PHONE, which is why it is
                    // reached only from the grant callback.
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${missionOrderData.contactMobile}"))
                    this@MainActivity.startActivity(intent)
                }
            }

        }
    }


    /**
     * 定位权限回调
     */
    inner class LocationPermissionListener : PermissionApplyUtil.OnPermissionRequestResultListener {
        override fun permissionRequestResult(allGranted: Boolean) {
            if (allGranted) {
                // The flag is set only on a grant. A denial leaves it as it was.
                isObtainPermission = true
                val locationUtil = LocationUtil(this@MainActivity)
                locationUtil.setOnGetLocationListener(LocationResultListener())
                locationUtil.locateNow()
            }
        }

        /**
         * 定位结果回调
         */
        inner class LocationResultListener : LocationUtil.OnGetLocationListener {
            override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                textView_title.text = city
                // With no mission taken the no-mission map container is used. Otherwise the
                // taken-mission container is used.
                if (currentMission == null) {
                    moveToPosition(relativeLayout_noMissionMapCenter, LatLng(location.latitude, location.longitude), 15f)
                } else {
                    moveToPosition(relativeLayout_tookMissionMapCenter, LatLng(location.latitude, location.longitude), 15f)
                }
            }

            override fun onGetLocationFailed() {
                AppUtil.showToast(this@MainActivity, "定位失败，请开启定位权限后打开网络连接和GPS进行定位！")
            }

        }
    }

    /**
     * 联系客服回调监听器
     */
    inner class CallServiceClickListener : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View) {
            val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                // 申请拨打电话权限
                add(PermissionApplyUtil.PermissionData(Manifest.permission.CALL_PHONE, "拨打电话"))
            }
            permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
            permissionApplyUtil?.setOnPermissionRequestResultListener(CallServicePermissionListener())
            permissionApplyUtil?.apply()
        }

        /**
         * 拨打客服电话回调
         */
        inner class CallServicePermissionListener : PermissionApplyUtil.OnPermissionRequestResultListener {
            override fun permissionRequestResult(allGranted: Boolean) {
                if (allGranted) {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${StaticData.customerServicePhone}"))
                    this@MainActivity.startActivity(intent)
                }
            }

        }
    }

    /**
     * 滑动解锁监听回调
     */
    inner class UnlockListener : SlidingUnlockView.OnUnlockListener {
        override fun onChanged(progress: Float, right: Int, bottom: Int) {
            // 改变涂层位置
            view_confirmCover.layout(0, 0, right, bottom)
        }

        override fun onUnLocked() {

            // With no current mission an unlock is ignored and no permission is requested.
            if(currentMission == null){
                return
            }

            val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                // 申请定位权限
                add(PermissionApplyUtil.PermissionData(Manifest.permission.ACCESS_FINE_LOCATION, "定位"))
            }
            permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
            permissionApplyUtil?.setOnPermissionRequestResultListener(UnlockPermissionListener())
            permissionApplyUtil?.apply()
        }

        /**
         * 权限申请回调
         */
        inner class UnlockPermissionListener : PermissionApplyUtil.OnPermissionRequestResultListener {
            override fun permissionRequestResult(allGranted: Boolean) {
                if (allGranted) {
                    // 解锁后，根据任务状态开始或完成任务
                    if (currentMission!!.missionState == 1) {
                        missionExecutePresenter.startMission(this@MainActivity, driverInfo.token, currentMission!!)
                    } else if (currentMission!!.missionState == 3) {
                        missionExecutePresenter.completeMission(this@MainActivity, driverInfo.token, currentMission!!)
                    }
                }
            }

        }
    }

    /**
     * 地图Marker监听
     */
    inner class MarkerClickListener : AMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker?): Boolean {
            if (marker != null) {
                if (marker.position != null) {
                    // The tapped point is stored before the permission request because the
                    // location callback reads it later. A newer tap overwrites it.
                    currentChoosePassengerPoint = marker.position

                    // 有定位权限才能进行使用
                    val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                        add(PermissionApplyUtil.PermissionData(Manifest.permission.ACCESS_FINE_LOCATION, "定位"))
                    }
                    permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
                    permissionApplyUtil?.setOnPermissionRequestResultListener(MarkerPermissionListener())
                    permissionApplyUtil?.apply()
                }
            }
            // Returning false lets the map still run its default marker-click handling.
            return false
        }

        /**
         * Marker获取定位权限
         */
        inner class MarkerPermissionListener : PermissionApplyUtil.OnPermissionRequestResultListener {
            override fun permissionRequestResult(allGranted: Boolean) {
                if (allGranted) {
                    val locationUtil = LocationUtil(this@MainActivity)
                    locationUtil.setOnGetLocationListener(object : LocationUtil.OnGetLocationListener {
                        // The distance text is built by string concatenation, so the i18n lint
                        // warning is suppressed.
                        @SuppressLint("SetTextI18n")
                        override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                            // 成功
                            driverCurrentPoint = location
                            // 设置当前距离该点距离
                            textView_driverToPointDistance.text = "距您${AppUtil.getDistanceByLocation(location, currentChoosePassengerPoint!!)}"
                            // 定位成功，打开导航栏
                            openNaviBar()
                            // 移动到中心
                            moveToPosition(relativeLayout_tookMissionMapCenter, currentChoosePassengerPoint!!, 18f)
                        }

                        override fun onGetLocationFailed() {
                            // 失败
                            AppUtil.showToast(this@MainActivity, "定位失败，请开启定位权限后打开网络连接和GPS进行定位！")
                            // 定位失败则关闭导航栏
                            closeNaviBar()
                        }

                    })
                    locationUtil.locateNow()
                }

            }

        }
    }

    /**
     * 辅助的点击空监听
     */
    class EmptyClickListener6 : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
    /**
     * 辅助的点击空监听
     */
    class EmptyClickListener10 : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
    /**
     * 辅助的点击空监听
     */
    class EmptyClickListener15 : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
}
