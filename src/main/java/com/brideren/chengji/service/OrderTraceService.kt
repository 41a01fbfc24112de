/*
 * Records GPS fixes for active orders after departure and uploads them in batches to the server.
 * Intents delivered to onStartCommand carry an operate extra that adds orders, removes orders,
 * stops, or stops and logs out. The first add starts AMap location with a notification and a
 * repeating timer. Each fix becomes one OrderTraceData per tracked order in traceList. uploadTrace
 * sends that list, and uploadFinished then stops the service or logs out. isUploading and
 * isLocatorStarted decide whether fixes are recorded, and the timer posts uploads onto the main
 * looper.
 */
package com.brideren.chengji.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.brideren.chengji.R
import com.brideren.chengji.activity.LoginActivity
import com.brideren.chengji.app.App
import com.brideren.chengji.config.AppConfig
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.OrderTraceData
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory

import io.reactivex.disposables.CompositeDisposable

import java.util.Timer
import java.util.TimerTask

// OrderTraceService
// 发车后，订单轨迹记录服务
class OrderTraceService : Service() {

    companion object {
        /**
         * Used as the visible name of the channel created in buildNotification; the channel id is
         * the package name.
         */
        const val NOTIFICATION_CHANNEL_NAME = "OrderTraceService.Locator"

        // 启动或新增行程
        const val OPERATE_RUN_ADD = 1
        // 移除行程
        const val OPERATE_RUN_REMOVE = 2
        // 正常停止服务
        const val OPERATE_STOP = 3
        // 停止并登出
        const val OPERATE_STOP_AND_LOGOUT = 4
    }

    /**
     * Supplies the token sent with each upload, and is cleared on logout or re-login.
     */
    private lateinit var driverInfo: DriverInfo


    // 高德地图定位
    private lateinit var locationClient: AMapLocationClient
    // 是否已定位
    private var isLocatorStarted = false
    // 是否在上传数据
    private var isUploading = false
    // 轨迹数据集合
    private val traceList = arrayListOf<OrderTraceData>()
    // 当前上传的行程订单编号
    private val orderIdList = arrayListOf<String>()
    // 当前上传的任务编号，实际上用不到，直接中转
    private var missionId = ""

    /**
     * Passed to each HttpRequest and cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set only on API 26 and above, when buildNotification creates the channel.
     */
    private lateinit var notificationManager: NotificationManager
    private lateinit var timer: Timer
    /**
     * Bound to the main looper so the Timer's background thread can post uploadTrace there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Configures the location client and timer once per service instance; location does not start
     * until the first OPERATE_RUN_ADD.
     */
    override fun onCreate() {
        super.onCreate()
        driverInfo = DriverInfo(this)

        // 定位客户端配置
        val option = AMapLocationClientOption()
        // 定位模式为高精度模式
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 定位间隔时间 5s
        option.interval = AppConfig.locateOrderTime
        // Network timeout for a location request, in milliseconds.
        option.httpTimeOut = 10000
        // 禁止模拟定位
        option.isMockEnable = false
        // 禁止缓存定位
        option.isLocationCacheEnable = false

        locationClient = AMapLocationClient(applicationContext)

        locationClient.setLocationOption(option)

        // 定位监听回调
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // errorCode 0 marks a successful fix; failed fixes are dropped.
                if (location != null && location.errorCode == 0) {
                    // 处理定位结果并存储到记录中
                    if (!isUploading && isLocatorStarted) {
                        // Each fix is copied once per tracked order: with three orders, one fix
                        // adds three records sharing coordinates and time. Fixes arriving while an
                        // upload is in flight are not recorded.
                        for (orderId in orderIdList) {
                            traceList.add(
                                OrderTraceData(
                                    missionId, orderId,
                                    location.longitude, location.latitude,
                                    location.speed, location.bearing,
                                    AppUtil.getCurrentTime()
                                )
                            )
                        }
                    }
                }
            }
        })

        // 实例化计时器
        timer = Timer()
    }

    /**
     * Reads the operate, orderIdList and missionId extras. An absent or unknown operate does
     * nothing beyond caching a non-empty missionId, and an intent without missionId keeps the
     * previous one.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val operate = intent.getIntExtra("operate", 0)
            val orderIdList = intent.getStringArrayListExtra("orderIdList")
            val missionId = intent.getStringExtra("missionId")
            // 缓存missionId
            if (missionId != null && missionId.isNotEmpty()) {
                this.missionId = missionId
            }

            when (operate) {
                OPERATE_RUN_ADD -> {
                    // Only ids not already tracked are appended, so re-adding order A while A is
                    // tracked leaves one A; locatorStart does nothing after its first call.
                    if (orderIdList != null && orderIdList.isNotEmpty()) {
                        // 如果当前定位记录以包含该订单号，就排除这部分订单号
                        val runAddOrderIdList = arrayListOf<String>()
                        orderIdList.forEach { orderId ->
                            var isContain = false
                            this.orderIdList.forEach { trackedOrderId ->
                                if (orderId == trackedOrderId)
                                    isContain = true
                            }

                            if (!isContain)
                                runAddOrderIdList.add(orderId)
                        }

                        this.orderIdList.addAll(runAddOrderIdList)
                        locatorStart()
                    }
                }
                OPERATE_RUN_REMOVE -> {
                    if (orderIdList != null && orderIdList.isNotEmpty()) {
                        // Every matching id is dropped, and the upload stops the service only when
                        // none remain. Example: tracking A and B, removing A uploads and keeps
                        // running, then removing B uploads and stops.
                        this.orderIdList.removeAll(orderIdList)
                        uploadTrace(this.orderIdList.size == 0, false)
                    }
                }
                OPERATE_STOP -> {
                    // Uploads what is queued and then stops the service, even if orders are still
                    // tracked.
                    uploadTrace(true, false)
                }
                OPERATE_STOP_AND_LOGOUT -> {
                    // Same as stop, except that uploadFinished logs out instead of calling
                    // stopSelf.
                    uploadTrace(true, true)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    // 开启定位
    private fun locatorStart() {
        // Guarded so repeated adds neither restart location nor schedule a second timer task.
        if (!isLocatorStarted) {
            // 开启定位
            locationClient.startLocation()
            // 启用后台定位
            locationClient.enableBackgroundLocation(1, buildNotification())

            isLocatorStarted = true

            // 每3分钟上传一次当前轨迹
            timer.schedule(object : TimerTask() {
                // Runs on the Timer thread; the isLocatorStarted check skips uploads once
                // onDestroy has cleared the flag.
                override fun run() {
                    if (isLocatorStarted) {
                        // The upload runs on the main thread, where the fixes are recorded.
                        mainHandler.post { uploadTrace(false, false) }
                    }
                }
            }, AppConfig.uploadOrderTraceTime, AppConfig.uploadOrderTraceTime)
        }
    }

    // 上传轨迹
    // isStop不为stop的时候，不关闭定位服务
    private fun uploadTrace(isStop: Boolean, logout: Boolean) {
        // With no queued points, no request is made and the stop or logout is done at once.
        if (traceList.size == 0) return uploadFinished(isStop, logout)
        // isUploading stays true until uploadFinished, so no new fixes are recorded and traceList
        // does not change while a request holds the batch.
        if (traceList.size > 0) {
            isUploading = true

            // 复制一份上传列表，因为上传是异步，可能会存在在提交期间数据集合发生变动
            val uploadList = arrayListOf<OrderTraceData>()

            // 每次最多上传最近的200条
            if (traceList.size >= 200) {
                // Takes the newest 200: with 250 queued, indices 50 through 249 are sent.
                for (i in traceList.size - 200 until traceList.size) {
                    uploadList.add(traceList[i])
                }
            } else {
                uploadList.addAll(traceList)
            }

            // The batch is serialised to JSON and sent with the driver token, and the request is
            // registered with disposables.
            val request = HttpRequest(RetrofitFactory.api
                .uploadOrderTrace(driverInfo.token, HttpRequest.paramsToJson(uploadList)), disposables)

            request.onRequestResultListener = object : HttpRequest.OnRequestResultListener {

                override fun onSuccess(resultJsonString: String) {
                    // traceList is cleared only on success, so after a failure the same points are
                    // sent again on the next upload along with newer fixes.
                    traceList.clear()
                    uploadList.clear()
                }

                override fun onFailed(message: String) {

                }

                override fun onComplete() {
                    // Stop or logout is deferred to this callback rather than done when the
                    // request starts.
                    uploadFinished(isStop, logout)
                }

                override fun onReLogin() {
                    // Handles an expired session only while locating and with a non-empty token.
                    // It then clears the driver data and opens LoginActivity in a new task with
                    // showRelogin set.
                    if (isLocatorStarted && driverInfo.token.isNotEmpty()) {
                        driverInfo.clear()
                        val intent =
                            Intent(this@OrderTraceService, LoginActivity::class.java)
                        intent.putExtra("showRelogin", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        App.instance?.removeAllAndGotoActivityForService(
                            this@OrderTraceService,
                            intent
                        )
                    }
                }
            }

            request.doRequest()
        }
    }

    /**
     * Ends an upload by clearing isUploading so recording resumes. It then logs out, or stops the
     * service if the upload was a stopping one; a periodic upload only clears the flag.
     */
    private fun uploadFinished(isStop: Boolean, logout: Boolean) {
        isUploading = false

        if (logout) {
            driverInfo.clear()

            val targetIntent = Intent(this@OrderTraceService, LoginActivity::class.java)
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.instance?.removeAllAndGotoActivityForService(
                this@OrderTraceService,
                targetIntent
            )
        } else {
            if (isStop) {
                stopSelf()
            }
        }
    }

    // 创建Notification
    private fun buildNotification(): Notification {
        // On API 26 and above a notification must name a channel, so one is created with the
        // package name as its id before the builder uses it.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /*
             * Android 8.0以上的系统，新建消息通道
             */
            // 实例化通知管理类
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            //新建默认优先级通道
            val packageName = this.packageName
            val channel =
                NotificationChannel(packageName, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)

            //创建通知构建器，并指定NotificationChannel
            Notification.Builder(applicationContext, packageName)
        } else {
            Notification.Builder(applicationContext)
        }

        //设置Notification的样式，包括图标，通知类型，标题等
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(resources.getString(R.string.app_name))
            .setContentText("正在记录行驶轨迹")
            .setWhen(System.currentTimeMillis())

        //后台Service，生成Notification展示到通知栏，但优先级并不高，系统不会弹出Banner提醒
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // build() needs API 16; older versions read the notification field instead.
            builder.build()
        } else {
            builder.notification
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels any pending upload and drops unsent points; the timer is cancelled so no further
        // uploads are posted.
        disposables.clear()
        isLocatorStarted = false
        traceList.clear()
        missionId = ""
        timer.cancel()

        //关闭定位并关闭后台定位
        locationClient.disableBackgroundLocation(true)
        // Releases the location client; the true argument above also removes the
        // background-location notification.
        locationClient.onDestroy()
    }

}
