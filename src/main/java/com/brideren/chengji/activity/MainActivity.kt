/*
 * Runs the driver's main map screen, which shows either an idle panel or the current mission with
 * its orders, passenger markers and a slide-to-confirm control. Mission data arrives through
 * MissionExecutePresenter callbacks on resume, on refresh, on a new-mission broadcast and after
 * each start, complete, board or drop-off operation. Those callbacks set currentMission and
 * currentOrderList, and then either showMissionInfo or resetMissionOperate redraws the screen and
 * tells OrderTraceService which boarded orders to add, remove or stop tracking. Each
 * permission-gated action here builds a new PermissionApplyUtil into the shared
 * permissionApplyUtil field, and onRequestPermissionsResult forwards results only to the helper
 * created last. Order rows report taps back through MissionHandler messages.
 */
package com.brideren.chengji.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.brideren.chengji.R
import com.brideren.chengji.adapter.TookMissionOrderRecyclerAdapter
import com.brideren.chengji.config.AppConfig
import com.brideren.chengji.config.StaticData
import com.brideren.chengji.dialog.NewMissionIssuedDialog
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.contract.CountDownContract
import com.brideren.chengji.mvp.contract.CustomerServiceContract
import com.brideren.chengji.mvp.contract.MissionExecuteContract
import com.brideren.chengji.mvp.presenter.CountDownPresenterImpl
import com.brideren.chengji.mvp.presenter.CustomerServicePresenterImpl
import com.brideren.chengji.mvp.presenter.MissionExecutePresenterImpl
import com.brideren.chengji.service.OrderTraceService
import com.brideren.chengji.utils.AnimUtil
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.NoDoubleClickListener
import com.brideren.chengji.utils.PermissionApplyUtil
import com.brideren.chengji.view.SlidingUnlockView
import android.net.Uri
import android.os.Handler
import android.os.Message
import com.brideren.chengji.dialog.ConfirmDialog
import com.brideren.chengji.utils.LocationUtil

/**
 * Acts as the view for three presenters, which are created in onCreate with this activity and
 * detached in onDestroy. The mission panel and the idle panel are swapped with 200 ms AnimUtil
 * fades.
 */
class MainActivity : BaseActivity(), MissionExecuteContract.MissionExecuteView, CountDownContract.CountDownView, CustomerServiceContract.CustomerServiceView {
    private lateinit var linearLayout_userCenter: LinearLayout
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var imageView_userCenter: ImageView
    private lateinit var textView_title: TextView
    private lateinit var imageView_myMission: ImageView
    private lateinit var mapView: TextureMapView
    private lateinit var map: AMap
    private lateinit var linearLayout_noMissionContent: LinearLayout
    private lateinit var imageView_noMissionShowMyLocation: ImageView
    private lateinit var linearLayout_noMission: LinearLayout
    private lateinit var imageView_refresh: ImageView
    private lateinit var textView_customerServicePhone: TextView
    private lateinit var imageView_callDispatcher: ImageView
    private lateinit var linearLayout_tookMissionContent: LinearLayout
    private lateinit var imageView_showPassengerLocation: ImageView
    private lateinit var imageView_tookMissionShowMyLocation: ImageView
    private lateinit var linearLayout_tookMission: LinearLayout
    private lateinit var linearLayout_openOrderList: LinearLayout
    private lateinit var imageView_openOrderListArrow: ImageView
    private lateinit var textView_openOrderListTip: TextView
    private lateinit var frameLayout_tookMissionInfoFrame: FrameLayout
    private lateinit var linearLayout_tookMissionInfo: LinearLayout
    private lateinit var textView_missionStartTime: TextView
    private lateinit var textView_missionStartCity: TextView
    private lateinit var textView_missionEndCity: TextView
    private lateinit var textView_missionTypeName: TextView
    private lateinit var textView_missionPassengerCount: TextView
    private lateinit var linearLayout_orderList: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var relativeLayout_confirm: RelativeLayout
    private lateinit var view_confirmCover: View
    private lateinit var slidingUnlockView_confirm: SlidingUnlockView
    private lateinit var textView_executeState: TextView
    private lateinit var relativeLayout_confirmed: RelativeLayout
    private lateinit var textView_confirmedTip: TextView

    private lateinit var linearLayout_NaviBar: LinearLayout
    private lateinit var textView_driverToPointDistance: TextView
    private lateinit var linearLayout_naviNow: LinearLayout
    private lateinit var textView_closeNaviBar: TextView

    /**
     * True while the 45 dp navigation bar is expanded. openNaviBar and closeNaviBar check it so
     * the height animation runs only on a real change, and getViewCenterPoint moves the map's
     * centre point down by the bar's height while it is true.
     */
    private var isNaviBarShow: Boolean = false

    /**
     * Mirrors the drawer's open state. The drawer listener sets it, and the user-centre button and
     * onActivityResult also change it.
     */
    private var isUserCenterShow: Boolean = false
    /**
     * True while the order list replaces the mission summary. showAllPassengerStartEndPoint reads
     * it to decide which panel's height to keep clear at the bottom of the map.
     */
    private var isOpenOrderList: Boolean = false
    /**
     * Time in milliseconds of the last back press that showed the exit toast. A second press
     * within 2000 ms of it finishes the activity.
     */
    private var exitTime: Long = 0
    /**
     * Expanded height of the mission info frame in pixels, set in onCreate to the screen height
     * divided by 2.5. For example, a 1920 px screen gives 768.
     */
    private var maxOrderListHeight: Int = 0

    private lateinit var missionExecutePresenter: MissionExecuteContract.MissionExecutePresenter
    private lateinit var countDownPresenter: CountDownContract.CountDownPresenter
    private lateinit var customerServicePresenter: CustomerServiceContract.CustomerServicePresenter

    /**
     * These two anchors give moveToPosition a screen point to centre the camera on. The first is
     * used while no mission is shown, and the second is used while a mission is shown.
     */
    internal lateinit var relativeLayout_noMissionMapCenter: RelativeLayout
    internal lateinit var relativeLayout_tookMissionMapCenter: RelativeLayout

    /**
     * Markers currently drawn for passengers' start and end points. The list is emptied and
     * rebuilt on every showAllPassengerStartEndPoint call, so markers from an older order state
     * are removed from the map and not left behind.
     */
    private val passengerMarkList = arrayListOf<Marker>()

    /**
     * Non-null only while a new-mission dialog is open, because its dismiss listener sets it back
     * to null. While it is set, the broadcast receiver ignores further new-mission broadcasts.
     */
    private var newMissionIssuedDialog: NewMissionIssuedDialog? = null

    /**
     * The mission being shown, or null when there is none. onFindIssuedMissionSuccess sets it and
     * resetMissionOperate clears it. A null value makes the slide unlock do nothing and sends
     * location results to the idle-panel map centre.
     */
    private var currentMission: MissionData? = null
    /**
     * Orders of currentMission as last received. onOperateMissionStartSuccess reads it to collect
     * the ids of boarded orders for the trace service.
     */
    private var currentOrderList: ArrayList<MissionOrderData>? = null

    internal lateinit var driverInfo: DriverInfo

    /**
     * Position of the last tapped marker. The navigation bar uses it as the distance target and as
     * the route destination.
     */
    internal var currentChoosePassengerPoint: LatLng? = null

    /**
     * Driver position from the last successful locate started by a marker tap. The "navigate now"
     * button uses it as the route start.
     */
    internal var driverCurrentPoint: LatLng? = null

    /**
     * Set to true once the storage and location request in showMyLocation has been fully granted.
     * After that, resetMissionOperate recentres on the driver, which means a new request and a new
     * locate.
     */
    internal var isObtainPermission: Boolean = false

    private lateinit var receiveNewMissionReceiver: ReceiveNewMissionReceiver

    // 用于进行权限申请的工具类
    internal var permissionApplyUtil: PermissionApplyUtil? = null

    /**
     * Handles BROADCAST_RECEIVER_RECIVED_NEW_MISSION. It is registered in onCreate and
     * unregistered in onDestroy, so both calls must stay paired. It acts only when no mission is
     * shown and no new-mission dialog is open. It then plays the default notification sound,
     * vibrates, and fetches the mission with isShowLoading true so the result opens the dialog.
     */
    inner class ReceiveNewMissionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // isActivityPaused and isActivityDestroyed come from BaseActivity. A broadcast dropped
            // here is not lost, because onResume fetches the issued mission again anyway.
            if (isActivityPaused || isActivityDestroyed) return
            if (currentMission == null && newMissionIssuedDialog == null) {
                // 播放新任务提示音
                RingtoneManager.getRingtone(applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
                // 震动手机
                val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Vibrates for 1500 milliseconds.
                vibrator.vibrate(1500)
                // 刷新新任务
                missionExecutePresenter.findIssuedMission(driverInfo.token, true)
            }
        }
    }

    /**
     * The order of steps matters here. initViews must follow setContentView before any lateinit
     * view is touched. The presenters must exist before the listeners that call them.
     * mapView.onCreate must run before mapView.map is read. missionOrderList and handler are
     * property initializers, so they already exist when the adapter is built below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))
        initViews()

        // driverInfo.token is passed to every presenter request made from this screen.
        driverInfo = DriverInfo(this)
        missionExecutePresenter = MissionExecutePresenterImpl(this)
        countDownPresenter = CountDownPresenterImpl(this)
        customerServicePresenter = CustomerServicePresenterImpl(this)

        // The map view receives each lifecycle call from this activity: onCreate here, then
        // onResume, onPause, onSaveInstanceState and onDestroy further down.
        mapView.onCreate(savedInstanceState)
        map = mapView.map
        // Turns on the map's own location layer, with the style configured below.
        map.isMyLocationEnabled = true
        val uiSettings: UiSettings = map.uiSettings
        uiSettings.isZoomControlsEnabled = false// 关闭缩放按钮
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        myLocationStyle.radiusFillColor(Color.parseColor("#55ffffff"))
        myLocationStyle.strokeColor(ContextCompat.getColor(this, R.color.blue))
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_current_location))
        // The location icon is placed so that its horizontal centre and a point 65% down its
        // height sit on the driver's position.
        myLocationStyle.anchor(0.5F, 0.65F)
        map.myLocationStyle = myLocationStyle
        // The first recentre waits until the map has loaded. Because it goes through
        // showMyLocation, it also triggers the permission request and a one-shot locate.
        map.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                // 初始化定位
                showMyLocation()
            }
        })

        // Sets the drawer panel to two thirds of the screen width. For example, a 1080 px wide
        // screen gives 720 px.
        linearLayout_userCenter.layoutParams.width = AppUtil.getScreenWidthHeight(this)[0] * 2 / 3

        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            // 抽屉被完全关闭时回调
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                isUserCenterShow = false
            }

            // 抽屉被完全打开时回调
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                isUserCenterShow = true
            }
        })

        // ----开启/关闭抽屉式布局----
        imageView_userCenter.setOnClickListener(object : View.OnClickListener {
            // Flips the flag at once on tap. The drawer listener sets it again to the final state
            // when the open or close animation ends.
            override fun onClick(v: View?) {
                if (!isUserCenterShow) {
                    // 打开抽屉
                    drawerLayout.openDrawer(Gravity.START)
                } else {
                    // 关闭抽屉
                    drawerLayout.closeDrawer(Gravity.START)
                }
                isUserCenterShow = !isUserCenterShow
            }
        })

        // 跳转到我的任务
        imageView_myMission.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                goMyMission()
            }
        })

        // Marker taps start the locate-and-navigate flow in MarkerClickListener.
        map.setOnMarkerClickListener(MarkerClickListener())

        // A click listener makes a view clickable. These panels therefore consume taps on
        // themselves instead of passing them to views behind them, even though their listeners do
        // nothing.
        linearLayout_noMission.setOnClickListener(NoMissionClickListener())
        imageView_noMissionShowMyLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showMyLocation()
            }
        })
        // A manual refresh passes isShowLoading true. A found mission then appears through
        // NewMissionIssuedDialog, and an empty result shows the "no mission" toast.
        imageView_refresh.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                missionExecutePresenter.findIssuedMission(driverInfo.token, true)
            }
        })
        imageView_callDispatcher.setOnClickListener(CallServiceClickListener())

        maxOrderListHeight = (AppUtil.getScreenWidthHeight(this)[1] / 2.5F).toInt()
        linearLayout_tookMission.setOnClickListener(TookMissionClickListener())
        // Closes the navigation bar and refits the camera so all passenger points are shown with
        // the current bottom padding.
        imageView_showPassengerLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeNaviBar()
                showAllPassengerStartEndPoint()
            }
        })
        // Closing the bar first clears isNaviBarShow. The later moveToPosition in the locate
        // result therefore does not add the 45 dp offset.
        imageView_tookMissionShowMyLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeNaviBar()
                showMyLocation()
            }
        })
        // Toggles between the mission summary and the order list. Expanding flips the arrow by
        // 180°, fades the summary out and the list in, and grows the frame from 102 dp to
        // maxOrderListHeight over 200 ms. Collapsing reverses all of this. 102 dp is also the
        // height that resetMissionOperate restores directly.
        linearLayout_openOrderList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isOpenOrderList) {
                    // 显示订单列表
                    textView_openOrderListTip.text = "收起"
                    imageView_openOrderListArrow.rotation = 180F

                    AnimUtil.hide(linearLayout_tookMissionInfo, 200)
                    AnimUtil.show(linearLayout_orderList, 200)

                    AnimUtil.changeHeight(frameLayout_tookMissionInfoFrame, AppUtil.dip2px(this@MainActivity, 102F), maxOrderListHeight, 200)
                } else {
                    // 隐藏订单列表
                    textView_openOrderListTip.text = "详情"
                    imageView_openOrderListArrow.rotation = 0F

                    AnimUtil.show(linearLayout_tookMissionInfo, 200)
                    AnimUtil.hide(linearLayout_orderList, 200)

                    AnimUtil.changeHeight(frameLayout_tookMissionInfoFrame, maxOrderListHeight, AppUtil.dip2px(this@MainActivity, 102F), 200)
                }
                isOpenOrderList = !isOpenOrderList
            }
        })

        // The adapter is given the same missionOrderList instance, so later updates refill that
        // list in place and call notifyDataSetChanged instead of replacing it. Row actions come
        // back to this activity as MissionHandler messages.
        tookMissionOrderRecyclerAdapter = TookMissionOrderRecyclerAdapter(this, missionOrderList, handler)
        recyclerView.adapter = tookMissionOrderRecyclerAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        slidingUnlockView_confirm.onUnlockListener = UnlockListener()

        linearLayout_NaviBar.setOnClickListener(NaviBarClickListener())
        // Opens route planning in driving mode from the driver's last located point to the tapped
        // marker. Nothing happens until a marker tap has produced both points. The Poi names are
        // empty and no waypoint list is given.
        linearLayout_naviNow.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (driverCurrentPoint != null && currentChoosePassengerPoint != null) {
                    val mStartParams: Poi = Poi("", driverCurrentPoint, "")
                    val mEndParams: Poi = Poi("", currentChoosePassengerPoint, "")
                    AmapNaviPage.getInstance().showRouteActivity(this@MainActivity, AmapNaviParams(mStartParams, null, mEndParams, AmapNaviType.DRIVER), null)
                }
            }
        })
        // Collapses the navigation bar and goes back to the overview of all passenger points.
        textView_closeNaviBar.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                closeNaviBar()
                showAllPassengerStartEndPoint()
            }
        })

        // 注册新任务广播接受器
        receiveNewMissionReceiver = ReceiveNewMissionReceiver()
        registerReceiver(receiveNewMissionReceiver, IntentFilter(BROADCAST_RECEIVER_RECIVED_NEW_MISSION))
    }

    /**
     * Each return to the foreground quietly refetches the issued mission and the service phone
     * (isShowLoading false). The screen therefore reflects changes made while this activity was in
     * the background.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // 获取司机待执行任务并展示
        missionExecutePresenter.findIssuedMission(driverInfo.token, false)
        customerServicePresenter.getServicePhone(driverInfo.token, false)
    }

    /**
     * While a lookup runs, the refresh button spins and is disabled so it cannot start another
     * request. onStopRefreshLoading clears the animation and re-enables the button.
     */
    override fun onStartRefreshLoading() {
        // 刷新按钮旋转动画
        AnimUtil.centerRotate(imageView_refresh, 500)
        imageView_refresh.isEnabled = false
    }

    override fun onStopRefreshLoading() {
        imageView_refresh.clearAnimation()
        imageView_refresh.isEnabled = true
    }

    /**
     * Stores the mission and orders first, so the receiver and the slide unlock see them at once.
     * On a quiet fetch the panels update immediately. Otherwise any dialog still open is
     * dismissed, and showMissionInfo runs only when the new NewMissionIssuedDialog is dismissed.
     */
    override fun onFindIssuedMissionSuccess(missionData: MissionData, orderList: ArrayList<MissionOrderData>, isShowLoading: Boolean) {
        currentMission = missionData
        currentOrderList = orderList
        if (isShowLoading) {
            newMissionIssuedDialog?.dismiss()
            newMissionIssuedDialog = NewMissionIssuedDialog(this, missionData)
            newMissionIssuedDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    newMissionIssuedDialog = null

                    showMissionInfo(missionData, orderList)
                }
            })
            newMissionIssuedDialog?.show()
        } else {
            showMissionInfo(missionData, orderList)
        }
    }

    /**
     * Swaps the idle panel for the mission panel, sets the confirm control for the mission state,
     * fills the summary texts, refills the shared order list and redraws the markers. It then asks
     * OrderTraceService to track every order whose passenger is already on board. A state matched
     * by no branch leaves the confirm control as it was.
     */
    @SuppressLint("SetTextI18n")
    private fun showMissionInfo(missionData: MissionData, orderList: ArrayList<MissionOrderData>) {
        AnimUtil.hide(linearLayout_noMissionContent, 200)
        AnimUtil.show(linearLayout_tookMissionContent, 200)

        when (missionData.missionState) {
            MissionData.MISSION_STATE_UNEXECUTED -> {
                AnimUtil.show(relativeLayout_confirm, 200)
                AnimUtil.hide(relativeLayout_confirmed, 200)
                slidingUnlockView_confirm.reset()
                textView_executeState.text = "执行任务"
            }
            // Completion becomes possible executingMissionCanCompleteTime milliseconds after
            // missionExecuteTime. The countdown gets the remaining whole seconds, or 0 if that
            // moment has passed. For example, execute time 10:00:00, allowance 1,800,000 ms and
            // now 10:20:30 give (10:30:00 − 10:20:30) / 1000 = 570.
            MissionData.MISSION_STATE_EXECUTING_CAN_NOT_COMPLETE -> {
                val missionStartTimeMillis: Long = AppUtil.getMillisByTime(missionData.missionExecuteTime)
                val displayStartTimeMillis: Long = missionStartTimeMillis + AppConfig.executingMissionCanCompleteTime
                val currentMillis: Long = System.currentTimeMillis()
                if (currentMillis >= displayStartTimeMillis) {
                    // 比显示开始时间还迟
                    countDownPresenter.startCountDown(0)
                } else {
                    countDownPresenter.startCountDown((displayStartTimeMillis - currentMillis) / 1000)
                }
            }
            MissionData.MISSION_STATE_EXECUTING_CAN_COMPLETE -> {
                AnimUtil.show(relativeLayout_confirm, 200)
                AnimUtil.hide(relativeLayout_confirmed, 200)
                textView_executeState.text = "完成任务"
                slidingUnlockView_confirm.reset()
            }
            // An error state shows the confirmed panel in place of the slider and disables
            // sliding.
            MissionData.MISSION_STATE_ERROR -> {
                AnimUtil.hide(relativeLayout_confirm, 200)
                AnimUtil.show(relativeLayout_confirmed, 200)
                textView_executeState.text = "任务状态错误！"
                slidingUnlockView_confirm.setEnableSliding(false)
            }
            else -> {
            }
        }

        // Shows the formatted start time. When getTtileFromDate returns text for the piece that
        // cutString picks from missionStartTime (space separator, index 0), that text is appended
        // in parentheses after four spaces.
        val missionStartTime = missionData.missionStartTime
        var ttile: String = AppUtil.getTtileFromDate(DataUtil.cutString(missionStartTime, " ", 0))
        textView_missionStartTime.text = AppUtil.getYMDHMByMillis(AppUtil.getMillisByTime(missionStartTime)) + (if (ttile.isNotEmpty()) "    (" + ttile + ")" else "")
        textView_missionStartCity.text = missionData.missionStartCity
        textView_missionEndCity.text = missionData.missionEndCity
        textView_missionTypeName.text = missionData.missionTypeName
        // The same variable now holds the remark, which is appended in the same way to the
        // passenger count line, for example "乘车人数：3人    (remark)". No parentheses are added for an
        // empty remark.
        ttile = missionData.remark
        textView_missionPassengerCount.text = "乘车人数：" + missionData.passengerCount + '人' + (if (ttile.isNotEmpty()) "    (" + ttile + ")" else "")

        // Refilled in place because the adapter holds this very list.
        missionOrderList.clear()
        missionOrderList.addAll(orderList)
        tookMissionOrderRecyclerAdapter.notifyDataSetChanged()
        // Only a mission that has not started is scrolled back to the top. A running mission keeps
        // its scroll position across the quiet refreshes that follow each board or drop-off.
        if (missionData.missionState == MissionData.MISSION_STATE_UNEXECUTED) {
            recyclerView.scrollToPosition(0)
        }
        // Runs after the list is refilled, because the markers are drawn from missionOrderList.
        showAllPassengerStartEndPoint()

        // 获取执行中的订单id列表，开启执行任务后台服务
        val executingOrderIdList: ArrayList<String> = arrayListOf()
        for (order: MissionOrderData in orderList) {
            if (order.orderState == MissionOrderData.ORDER_STATE_GET_ON) executingOrderIdList.add(order.orderId)
        }

        // An add operation is sent only when at least one passenger is aboard. With no boarded
        // orders, no intent is sent.
        if (executingOrderIdList.isNotEmpty()) {
            // 设置服务开始标记，开始任务
            val startMissionServiceIntent = Intent(this, OrderTraceService::class.java)
            startMissionServiceIntent.putExtra("operate", OrderTraceService.OPERATE_RUN_ADD)
            startMissionServiceIntent.putExtra("missionId", missionData.missionId)
            startMissionServiceIntent.putExtra("orderIdList", executingOrderIdList)
            startService(startMissionServiceIntent)
        }
    }

    /**
     * The toast appears only for lookups the user can see. The screen returns to the idle panel in
     * either case.
     */
    override fun onNotFindIssuedMissionSuccess(isShowLoading: Boolean) {
        if (isShowLoading) AppUtil.showToast(this, "暂无任务！")
        resetMissionOperate()
    }

    override fun onFindIssuedMissionFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    /**
     * After a passenger boards, this order id is added to the service's tracked set. The mission
     * is then refetched quietly so the list and markers show the new order state.
     */
    override fun onOperatePassengerGetOnSuccess(missionId: String, orderId: String) {
        // 设置服务开始标记，开始任务
        val startMissionServiceIntent = Intent(this, OrderTraceService::class.java)
        startMissionServiceIntent.putExtra("operate", OrderTraceService.OPERATE_RUN_ADD)
        startMissionServiceIntent.putExtra("missionId", missionId)
        startMissionServiceIntent.putExtra("orderIdList", arrayListOf(orderId))
        startService(startMissionServiceIntent)

        tookMissionOrderRecyclerAdapter.notifyDataSetChanged()
        missionExecutePresenter.findIssuedMission(driverInfo.token, false)
    }

    override fun onOperatePassengerGetOnFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    /**
     * After a drop-off, the order id is removed from tracking. When the presenter reports the
     * mission completed, the screen resets at once and the refetch uses isShowLoading true. The
     * next mission then arrives through the dialog, and no mission gives the toast.
     */
    override fun onOperatePassengerGetOffSuccess(missionId: String, orderId: String, missionCompleted: Boolean) {
        // 设置服务暂停标记
        val pauseMissionServiceIntent = Intent(this, OrderTraceService::class.java)
        pauseMissionServiceIntent.putExtra("operate", OrderTraceService.OPERATE_RUN_REMOVE)
        pauseMissionServiceIntent.putExtra("missionId", missionId)
        pauseMissionServiceIntent.putExtra("orderIdList", arrayListOf(orderId))
        startService(pauseMissionServiceIntent)

        if (missionCompleted) {
            resetMissionOperate()
        }
        tookMissionOrderRecyclerAdapter.notifyDataSetChanged()
        missionExecutePresenter.findIssuedMission(driverInfo.token, missionCompleted)
    }

    override fun onOperatePassengerGetOffFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    /**
     * Collects boarded orders from currentOrderList, which holds the list received before the
     * start. Unlike showMissionInfo, the add intent is sent even when no order is boarded, with an
     * empty id list. The quiet refetch afterwards redraws the screen through showMissionInfo.
     */
    override fun onOperateMissionStartSuccess() {
        if (currentMission != null && currentOrderList != null) {
            // 获取执行中的订单id列表，开启执行任务后台服务
            val executingOrderIdList: ArrayList<String> = arrayListOf()
            for (order: MissionOrderData in currentOrderList!!) {
                if (order.orderState == MissionOrderData.ORDER_STATE_GET_ON) executingOrderIdList.add(order.orderId)
            }

            // 设置服务开始标记，开始任务
            val startMissionServiceIntent = Intent(this, OrderTraceService::class.java)
            startMissionServiceIntent.putExtra("operate", OrderTraceService.OPERATE_RUN_ADD)
            startMissionServiceIntent.putExtra("missionId", currentMission!!.missionId)
            startMissionServiceIntent.putExtra("orderIdList", executingOrderIdList)
            startService(startMissionServiceIntent)
        }
        missionExecutePresenter.findIssuedMission(driverInfo.token, false)
    }

    /**
     * On failure, the slider is restored to its "执行任务" form so the driver can slide again.
     */
    override fun onOperateMissionStartFailed(message: String) {
        AppUtil.showToast(this, message)
        AnimUtil.show(relativeLayout_confirm, 200)
        AnimUtil.hide(relativeLayout_confirmed, 200)
        slidingUnlockView_confirm.reset()
        textView_executeState.text = "执行任务"
    }

    /**
     * Stops the trace service with OPERATE_STOP and no ids. It then resets to the idle panel and
     * looks for the next mission with isShowLoading true.
     */
    override fun onOperateMissionCompleteSuccess() {
        AppUtil.showToast(this, "任务已完成！")
        // 结束任务服务
        val finishMissionServiceIntent = Intent(this, OrderTraceService::class.java)
        finishMissionServiceIntent.putExtra("operate", OrderTraceService.OPERATE_STOP)
        startService(finishMissionServiceIntent)

        resetMissionOperate()
        missionExecutePresenter.findIssuedMission(driverInfo.token, true)
    }

    /**
     * On failure, the slider is restored to its "完成任务" form so completion can be tried again.
     */
    override fun onOperateMissionCompleteFailed(message: String) {
        AppUtil.showToast(this, message)
        AnimUtil.show(relativeLayout_confirm, 200)
        AnimUtil.hide(relativeLayout_confirmed, 200)
        slidingUnlockView_confirm.reset()
        textView_executeState.text = "完成任务"
    }

    /**
     * Shows the slider again, reset and labelled for completing the mission.
     */
    override fun onEnableController() {
        AnimUtil.show(relativeLayout_confirm, 200)
        AnimUtil.hide(relativeLayout_confirmed, 200)
        slidingUnlockView_confirm.reset()
        textView_executeState.text = "完成任务"
    }

    /**
     * Hides the slider behind the confirmed panel and disables sliding. The tip shows a 00:00
     * placeholder until onGetCount writes the remaining time.
     */
    @SuppressLint("SetTextI18n")
    override fun onDisableController() {
        AnimUtil.hide(relativeLayout_confirm, 200)
        AnimUtil.show(relativeLayout_confirmed, 200)
        textView_confirmedTip.text = "完成任务  00:00"
        slidingUnlockView_confirm.setEnableSliding(false)
    }

    /**
     * Formats count seconds as mm:ss, with minutes taken modulo 60 and each part zero-padded below
     * 10. For example, 570 gives "09:30", and 3725 gives 62 % 60 = 2 minutes and 5 seconds, shown
     * as "02:05".
     */
    @SuppressLint("SetTextI18n")
    override fun onGetCount(count: Long) {
        val minute = count / 60 % 60
        val second = count % 60 % 60
        textView_confirmedTip.text = "完成任务  " + (if (0 <= minute && minute <= 9) "0$minute" else minute.toString()) + ':' + (if (0 <= second && second <= 9) "0$second" else second.toString())
    }

    /**
     * Changes only the stored state, so UnlockPermissionListener treats the next unlock as a
     * completion. No view is touched here.
     */
    override fun onCountDownFinished() {
        currentMission?.missionState = MissionData.MISSION_STATE_EXECUTING_CAN_COMPLETE
    }

    /**
     * The number is kept in StaticData, where CallServicePermissionListener reads it when
     * dialling.
     */
    @SuppressLint("SetTextI18n")
    override fun onGetServicePhoneSuccess(phoneNum: String) {
        StaticData.customerServicePhone = phoneNum
        textView_customerServicePhone.text = "联系电话：" + StaticData.customerServicePhone
    }

    /**
     * A failure is ignored, and the phone text keeps whatever it showed before.
     */
    override fun onGetServicePhoneFailed(message: String) {
    }

    /**
     * Returns the screen to the idle panel. It clears the mission fields first, because the
     * receiver and the unlock check them for null. It fades the slider panel in and resets the
     * slider when the fade ends, collapses the order list at once, empties the list and markers,
     * closes the navigation bar, and recentres on the driver once permission has been granted
     * earlier.
     */
    private fun resetMissionOperate() {
        currentMission = null
        currentOrderList = null

        relativeLayout_confirmed.visibility = View.GONE
        relativeLayout_confirm.visibility = View.VISIBLE
        // fillAfter keeps the faded-in alpha. The end callback then clears the animation and
        // resets the slider, so the slider returns to "执行任务" only after the 200 ms fade.
        val animation: AlphaAnimation = AlphaAnimation(0.0F, 1.0F)
        animation.duration = 200
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                relativeLayout_confirm.clearAnimation()
                slidingUnlockView_confirm.reset()
                textView_executeState.text = "执行任务"
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        relativeLayout_confirm.startAnimation(animation)
        AnimUtil.hide(linearLayout_tookMissionContent, 200)
        AnimUtil.show(linearLayout_noMissionContent, 200)

        // 重置列表显示状态
        isOpenOrderList = false
        imageView_openOrderListArrow.rotation = 0F
        linearLayout_tookMissionInfo.visibility = View.VISIBLE
        linearLayout_orderList.visibility = View.GONE
        frameLayout_tookMissionInfoFrame.layoutParams.height = AppUtil.dip2px(this, 102F)

        missionOrderList.clear()
        tookMissionOrderRecyclerAdapter.notifyDataSetChanged()
        closeNaviBar()
        clearAllPassengerStartEndPoint()

        // 恢复地图是否显示当前位置
        if (isObtainPermission) showMyLocation()
    }

    /**
     * Places a blue start marker and an end marker for each order not yet boarded, and a green
     * start marker and an end marker for each boarded order. Orders in any other state get no
     * markers and are left out of the bounds. The camera then fits all included points.
     */
    private fun showAllPassengerStartEndPoint() {
        clearAllPassengerStartEndPoint()

        val latLngBounds: LatLngBounds.Builder = LatLngBounds.Builder()
        for (index: Int in 0 until missionOrderList.size) {
            val order: MissionOrderData = missionOrderList[index]
            when (order.orderState) {
                MissionOrderData.ORDER_STATE_NO_GET_ON -> {
                    passengerMarkList.add(markAMarker(R.mipmap.icon_start_point_blue, missionOrderList[index].startPoint))
                    passengerMarkList.add(markAMarker(R.mipmap.icon_end_point, missionOrderList[index].endPoint))
                    latLngBounds.include(missionOrderList[index].startPoint)
                    latLngBounds.include(missionOrderList[index].endPoint)
                }
                MissionOrderData.ORDER_STATE_GET_ON -> {
                    passengerMarkList.add(markAMarker(R.mipmap.icon_start_point_green, missionOrderList[index].startPoint))
                    passengerMarkList.add(markAMarker(R.mipmap.icon_end_point, missionOrderList[index].endPoint))
                    latLngBounds.include(missionOrderList[index].startPoint)
                    latLngBounds.include(missionOrderList[index].endPoint)
                }
            }
        }

        val bounds: LatLngBounds = latLngBounds.build()
        // The bottom padding keeps the visible panel from covering markers: 116 dp plus the height
        // of the list or the summary. For example, at density 3 this is 348 px plus a 306 px
        // summary, giving 654 px. The other three sides use 200 px.
        val bottomHeight: Int = if (isOpenOrderList) {
            AppUtil.dip2px(this, 116F) + linearLayout_orderList.height
        } else {
            AppUtil.dip2px(this, 116F) + linearLayout_tookMissionInfo.height
        }

        val cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 200, bottomHeight)
        map.animateCamera(cameraUpdate, null)
    }

    /**
     * Removes each marker from the map before emptying the list. For an empty list, 0..-1 is an
     * empty range and the loop body never runs.
     */
    private fun clearAllPassengerStartEndPoint() {
        for (index: Int in 0..(passengerMarkList.size - 1)) {
            passengerMarkList[index].remove()
        }
        passengerMarkList.clear()
    }

    /**
     * Requests storage and fine location together. Only when both are granted does
     * LocationPermissionListener set isObtainPermission and run a one-shot locate that recentres
     * the map. This replaces any helper still waiting in permissionApplyUtil.
     */
    private fun showMyLocation() {
        // 申请权限
        val permissionGroup = arrayListOf<PermissionApplyUtil.PermissionData>(
                PermissionApplyUtil.PermissionData(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"),
                PermissionApplyUtil.PermissionData(Manifest.permission.ACCESS_FINE_LOCATION, "定位"))
        permissionApplyUtil = PermissionApplyUtil(this, permissionGroup)
        permissionApplyUtil!!.setOnPermissionRequestResultListener(LocationPermissionListener())
        permissionApplyUtil!!.apply()
    }

    /**
     * Results go only to the helper created last. A request started by an earlier helper that has
     * since been replaced gets no result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 传递给权限申请工具类
        permissionApplyUtil?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Computes the centre of baseView in its parent's coordinates, where x and y include any
     * translation, and moves it down by 45 dp while the navigation bar is open. For example, x 0,
     * y 200 and size 1080×800 give (540, 600), or (540, 735) at density 3 with the bar open.
     */
    private fun getViewCenterPoint(baseView: View): Point {
        val centerPoint: Point
        if (isNaviBarShow) {
            val naviBarHeight: Int = AppUtil.dip2px(this, 45F)
            centerPoint = Point((baseView.x + (baseView.right - baseView.left) / 2).toInt(),
                    (baseView.y + (baseView.bottom - baseView.top) / 2 + naviBarHeight).toInt())
        } else {
            centerPoint = Point((baseView.x + (baseView.right - baseView.left) / 2).toInt(),
                    (baseView.y + (baseView.bottom - baseView.top) / 2).toInt())
        }

        return centerPoint
    }

    /**
     * Sets the map's screen centre to the anchor's centre, then animates to point at the given
     * zoom with tilt and bearing 0. Callers use zoom 15 for locations and order taps, and zoom 18
     * for a tapped marker.
     */
    fun moveToPosition(baseView: View, point: LatLng, zoom: Float) {
        val centerPoint: Point = getViewCenterPoint(baseView)
        map.setPointToCenter(centerPoint.x, centerPoint.y)
        map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(point, zoom, 0F, 0F)))
    }

    /**
     * Anchors the icon at its bottom centre so the pin tip sits on latLng. Info windows are
     * disabled. The marker is returned so the caller can keep it for later removal.
     */
    private fun markAMarker(resId: Int, latLng: LatLng): Marker {
        val markOptions: MarkerOptions = MarkerOptions()
        markOptions.anchor(0.5F, 1.0F)
        markOptions.infoWindowEnable(false)
        markOptions.position(latLng)
        markOptions.snippet("")
        markOptions.icon(BitmapDescriptorFactory.fromResource(resId))
        return map.addMarker(markOptions)
    }

    /**
     * Expands the bar from 0 to 45 dp over 200 ms. The flag is set before the animation, so a
     * moveToPosition right after already includes the bar's offset.
     */
    internal fun openNaviBar() {
        if (!isNaviBarShow) {
            isNaviBarShow = true
            AnimUtil.changeHeight(linearLayout_NaviBar, 0, AppUtil.dip2px(this, 45F), 200)
        }
    }

    /**
     * Collapses the bar from 45 dp to 0 over 200 ms, only when it is open.
     */
    internal fun closeNaviBar() {
        if (isNaviBarShow) {
            isNaviBarShow = false
            AnimUtil.changeHeight(linearLayout_NaviBar, AppUtil.dip2px(this, 45F), 0, 200)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Releases what onCreate set up: the map, the presenter views, the permission helper, any open
     * new-mission dialog and the broadcast receiver.
     */
    override fun onDestroy() {
        super.onDestroy()

        mapView.onDestroy()

        missionExecutePresenter.detachView()
        countDownPresenter.detachView()
        customerServicePresenter.detachView()

        permissionApplyUtil?.destroy()
        newMissionIssuedDialog?.dismiss()

        unregisterReceiver(receiveNewMissionReceiver)
    }

    /**
     * Opens MyMissionActivity for a result. The only result value read back is the closeMenu flag
     * in onActivityResult.
     */
    fun goMyMission() {
        val intent = Intent(this@MainActivity, MyMissionActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PRE_EXECUTE_MISSION)
    }

    /**
     * When MyMissionActivity returns with closeMenu true while the drawer is open, the drawer is
     * closed and the flag cleared. Other request codes and a null intent are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_CHOOSE_PRE_EXECUTE_MISSION -> {
                if (data != null) {
                    // 如果已经打开抽屉，那么就关闭抽屉
                    if (data.getBooleanExtra("closeMenu", false) && isUserCenterShow) {
                        drawerLayout.closeDrawer(Gravity.START)
                        isUserCenterShow = false
                    }
                }
            }
        }
    }

    /**
     * Back requires a double press. A press more than 2000 ms after exitTime shows a toast and
     * records the time, and a press within 2000 ms finishes the activity. For example, presses at
     * 10,000 and 11,500 ms exit on the second. super is not called for back presses, so the
     * default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                AppUtil.showToast(this, "再按一次退出" + resources.getString(R.string.app_name))
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * All lateinit view fields are assigned here. Any field read before this call would throw.
     */
    private fun initViews() {
        linearLayout_userCenter = this.findViewById(R.id.linearLayout_userCenter)
        drawerLayout = this.findViewById(R.id.drawerLayout)
        imageView_userCenter = this.findViewById(R.id.imageView_userCenter)
        textView_title = this.findViewById(R.id.textView_title)
        imageView_myMission = this.findViewById(R.id.imageView_myMission)
        mapView = this.findViewById(R.id.mapView)

        linearLayout_noMissionContent = this.findViewById(R.id.linearLayout_noMissionContent)
        relativeLayout_noMissionMapCenter = this.findViewById(R.id.relativeLayout_noMissionMapCenter)
        imageView_noMissionShowMyLocation = this.findViewById(R.id.imageView_noMissionShowMyLocation)
        linearLayout_noMission = this.findViewById(R.id.linearLayout_noMission)
        imageView_refresh = this.findViewById(R.id.imageView_refresh)
        textView_customerServicePhone = this.findViewById(R.id.textView_customerServicePhone)
        imageView_callDispatcher = this.findViewById(R.id.imageView_callDispatcher)

        linearLayout_tookMissionContent = this.findViewById(R.id.linearLayout_tookMissionContent)
        relativeLayout_tookMissionMapCenter = this.findViewById(R.id.relativeLayout_tookMissionMapCenter)
        imageView_showPassengerLocation = this.findViewById(R.id.imageView_showPassengerLocation)
        imageView_tookMissionShowMyLocation = this.findViewById(R.id.imageView_tookMissionShowMyLocation)
        linearLayout_tookMission = this.findViewById(R.id.linearLayout_tookMission)
        linearLayout_openOrderList = this.findViewById(R.id.linearLayout_openOrderList)
        imageView_openOrderListArrow = this.findViewById(R.id.imageView_openOrderListArrow)
        textView_openOrderListTip = this.findViewById(R.id.textView_openOrderListTip)
        frameLayout_tookMissionInfoFrame = this.findViewById(R.id.frameLayout_tookMissionInfoFrame)
        linearLayout_tookMissionInfo = this.findViewById(R.id.linearLayout_tookMissionInfo)
        textView_missionStartTime = this.findViewById(R.id.textView_missionStartTime)
        textView_missionStartCity = this.findViewById(R.id.textView_missionStartCity)
        textView_missionEndCity = this.findViewById(R.id.textView_missionEndCity)
        textView_missionTypeName = this.findViewById(R.id.textView_missionTypeName)
        textView_missionPassengerCount = this.findViewById(R.id.textView_missionPassengerCount)
        linearLayout_orderList = this.findViewById(R.id.linearLayout_orderList)
        recyclerView = this.findViewById(R.id.recyclerView)
        relativeLayout_confirm = this.findViewById(R.id.relativeLayout_confirm)
        view_confirmCover = this.findViewById(R.id.view_confirmCover)
        slidingUnlockView_confirm = this.findViewById(R.id.slidingUnlockView_confirm)
        textView_executeState = this.findViewById(R.id.textView_executeState)
        relativeLayout_confirmed = this.findViewById(R.id.relativeLayout_confirmed)
        textView_confirmedTip = this.findViewById(R.id.textView_confirmedTip)
        linearLayout_NaviBar = this.findViewById(R.id.linearLayout_NaviBar)
        textView_driverToPointDistance = this.findViewById(R.id.textView_driverToPointDistance)
        linearLayout_naviNow = this.findViewById(R.id.linearLayout_naviNow)
        textView_closeNaviBar = this.findViewById(R.id.textView_closeNaviBar)
    }

    /**
     * The order list is created with the activity and shared with the adapter. The handler
     * receives row actions from the adapter.
     */
    private lateinit var tookMissionOrderRecyclerAdapter: TookMissionOrderRecyclerAdapter
    private val missionOrderList: ArrayList<MissionOrderData> = arrayListOf()
    private val handler: MissionHandler = MissionHandler()

    /**
     * Holds the broadcast action, the MyMissionActivity request code, and the message codes that
     * MissionHandler handles.
     */
    companion object {
        const val BROADCAST_RECEIVER_RECIVED_NEW_MISSION: String = "com.brideren.chengji.recivedNewMission"
        const val REQUEST_CODE_CHOOSE_PRE_EXECUTE_MISSION: Int = 1
        const val ON_PASSENGER_LOCATION_CLICK: Int = 4
        const val ON_CALL_PASSENGER: Int = 2
        const val ON_PASSENGER_GTE_ON_OR_GET_OF: Int = 3
    }

    /**
     * 上下车确认对话框关闭监听器
     */
    inner class ConfirmDismissListener(private val confirmDialog: ConfirmDialog,
                                       private val missionOrderData: MissionOrderData) : DialogInterface.OnDismissListener {
        /**
         * Acts only when the dialog ended with a confirm. It then requests fine location and, once
         * granted, boards a passenger who is not yet on board or drops off one who is. The
         * drop-off call also receives the full missionOrderList. The state checked is that of the
         * order object captured when the dialog opened.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            if (confirmDialog.isConfirmed) {
                val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                    add(PermissionApplyUtil.PermissionData(Manifest.permission.ACCESS_FINE_LOCATION, "定位"))
                }
                permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
                permissionApplyUtil?.setOnPermissionRequestResultListener(object : PermissionApplyUtil.OnPermissionRequestResultListener {
                    override fun permissionRequestResult(allGranted: Boolean) {
                        if(allGranted){
                            // 已获取定位权限，可以进行乘客上车下车操作
                            when(missionOrderData.orderState){
                                MissionOrderData.ORDER_STATE_NO_GET_ON->{
                                    missionExecutePresenter.passengerGetOn(this@MainActivity, driverInfo.token, missionOrderData)
                                }

                                MissionOrderData.ORDER_STATE_GET_ON->{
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
        /**
         * Messages that arrive after destroy are ignored. Each branch drops its message when obj
         * is not MissionOrderData, because the safe cast falls back to return.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if(isActivityDestroyed){
                return
            }

            // 联系乘客
            if(msg != null && msg.what == ON_CALL_PASSENGER){
                val missionOrderData = msg.obj as? MissionOrderData ?: return
                val list = ArrayList<PermissionApplyUtil.PermissionData>().apply {
                    add(PermissionApplyUtil.PermissionData(Manifest.permission.CALL_PHONE, "拨打电话"))
                }
                permissionApplyUtil = PermissionApplyUtil(this@MainActivity, list)
                permissionApplyUtil?.setOnPermissionRequestResultListener(CallPermissionListener(missionOrderData))
                permissionApplyUtil?.apply()
            }else if(msg != null && msg.what == ON_PASSENGER_GTE_ON_OR_GET_OF){
                val missionOrderData = msg.obj as? MissionOrderData ?: return

                // 乘客上车下车
                var trip = ""
                if(missionOrderData.orderState == MissionOrderData.ORDER_STATE_NO_GET_ON){
                    trip = "上车"
                }else if(missionOrderData.orderState == MissionOrderData.ORDER_STATE_GET_ON){
                    trip = "下车"
                }

                val confirmDialog = ConfirmDialog(this@MainActivity, "确定${trip}吗？")
                confirmDialog.setOnDismissListener(ConfirmDismissListener(confirmDialog, missionOrderData))
                confirmDialog.show()
            }else if(msg != null && msg.what == ON_PASSENGER_LOCATION_CLICK){
                val missionOrderData = msg.obj as? MissionOrderData ?: return
                if(missionOrderData.orderState == MissionOrderData.ORDER_STATE_NO_GET_ON){
                    moveToPosition(relativeLayout_tookMissionMapCenter, missionOrderData.startPoint, 15f)
                }else if(missionOrderData.orderState == MissionOrderData.ORDER_STATE_GET_ON){
                    moveToPosition(relativeLayout_tookMissionMapCenter, missionOrderData.endPoint, 15f)
                }
            }
        }

        /**
         * 拨打电话回调
         */
        inner class CallPermissionListener(private val missionOrderData: MissionOrderData) : PermissionApplyUtil.OnPermissionRequestResultListener {
            /**
             * ACTION_CALL dials directly and needs CALL_PHONE, so the intent is started only when
             * the request was fully granted.
             */
            override fun permissionRequestResult(allGranted: Boolean) {
                if(allGranted){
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
        /**
         * A refusal changes nothing: isObtainPermission keeps its value and no locate runs.
         */
        override fun permissionRequestResult(allGranted: Boolean) {
            if (allGranted) {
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
            /**
             * The title shows the located city. The map centres on the anchor of whichever panel
             * is showing, chosen by whether currentMission is null at the moment the location
             * arrives.
             */
            override fun onGetLocationSuccess(location: LatLng, city: String, address: String) {
                textView_title.text = city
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
        /**
         * Asks for CALL_PHONE and then dials StaticData.customerServicePhone. The number dialled
         * is whatever that field holds at grant time.
         */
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
        /**
         * Stretches the cover view from the left edge to the right and bottom positions the slider
         * reports, so the cover grows with the thumb.
         */
        override fun onChanged(progress: Float, right: Int, bottom: Int) {
            // 改变涂层位置
            view_confirmCover.layout(0, 0, right, bottom)
        }

        /**
         * An unlock with no mission shown does nothing. Otherwise fine location is requested, and
         * the mission operation waits for the grant.
         */
        override fun onUnLocked() {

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
            /**
             * The action depends on the mission state at grant time: not started means start, and
             * completable means complete. Any other state, such as the countdown still running,
             * sends nothing.
             */
            override fun permissionRequestResult(allGranted: Boolean) {
                if (allGranted) {
                    // 解锁后，根据任务状态开始或完成任务
                    if (currentMission!!.missionState == MissionData.MISSION_STATE_UNEXECUTED) {
                        missionExecutePresenter.startMission(this@MainActivity, driverInfo.token, currentMission!!)
                    } else if (currentMission!!.missionState == MissionData.MISSION_STATE_EXECUTING_CAN_COMPLETE) {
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
        /**
         * Stores the tapped position and requests location. Granting starts a locate that fills
         * driverCurrentPoint, shows the distance and opens the navigation bar. Returning false
         * leaves the map's own default marker handling in place.
         */
        override fun onMarkerClick(marker: Marker?): Boolean {
            if (marker != null) {
                if (marker.position != null) {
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
            return false
        }

        /**
         * Marker获取定位权限
         */
        inner class MarkerPermissionListener : PermissionApplyUtil.OnPermissionRequestResultListener {
            /**
             * A fresh one-shot locate runs on each grant. On success, openNaviBar runs before
             * moveToPosition, so the marker is centred with the bar's 45 dp offset already
             * applied.
             */
            override fun permissionRequestResult(allGranted: Boolean) {
                if (allGranted) {
                    val locationUtil = LocationUtil(this@MainActivity)
                    locationUtil.setOnGetLocationListener(object : LocationUtil.OnGetLocationListener {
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

                        // A failed locate shows the toast and collapses the navigation bar.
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
    class NoMissionClickListener : View.OnClickListener {
        /**
         * Does nothing. Its only effect is making linearLayout_noMission clickable.
         */
        override fun onClick(v: View?) {

        }
    }
    /**
     * 辅助的点击空监听
     */
    class TookMissionClickListener : View.OnClickListener {
        /**
         * Does nothing, like NoMissionClickListener. It is set on linearLayout_tookMission.
         */
        override fun onClick(v: View?) {

        }
    }
    /**
     * 辅助的点击空监听
     */
    class NaviBarClickListener : View.OnClickListener {
        /**
         * Does nothing. It is set on linearLayout_NaviBar, so taps on the bar outside its two
         * buttons have no effect.
         */
        override fun onClick(v: View?) {

        }
    }
}
