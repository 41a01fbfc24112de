package com.brideren.chengji

import android.content.Intent
import android.os.Looper
import com.brideren.chengji.activity.LoginActivity
import com.brideren.chengji.activity.SetupActivity
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.service.OrderTraceService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The order trace service records a fix every 5 s per order on board and uploads the points
 * on remove / stop (the 3-minute timer runs on the real clock and is not waited for); it logs out
 * (operate 4) and sends to login on code 400. Requests run on the calling thread here, so an answer
 * is handled once the main looper idles.
 */
class OrderTraceServiceTest : AppTestBase() {
    private val app = RuntimeEnvironment.getApplication()
    private val controller by lazy { Robolectric.buildService(OrderTraceService::class.java).create() }

    @Before
    fun signIn() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        DriverInfo(app).token = "Bearer t"
    }

    @After
    fun stop() {
        controller.destroy()
        RxJavaPlugins.reset()
    }

    private fun command(operate: Int, vararg orders: String) {
        controller.withIntent(Intent(app, OrderTraceService::class.java).putExtra("operate", operate)
                .putExtra("missionId", "7").putStringArrayListExtra("orderIdList", arrayListOf(*orders))).startCommand(0, 1)
    }

    private fun after(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun stopped() = shadowOf(controller.get()).isStoppedBySelf

    private fun uploaded(): List<String> {
        val request = TestServer.take("auth/coordinate/add", 500)!!
        assertEquals("Bearer t", request.getHeader("Authorization"))
        val points = JSONArray(request.body.readUtf8())
        assertEquals(39.9, points.getJSONObject(0).getDouble("latitude"), 1e-9)
        assertEquals(116.4, points.getJSONObject(0).getDouble("longitude"), 1e-9)
        assertEquals("7", points.getJSONObject(0).getString("missionId"))
        return (0 until points.length()).map { points.getJSONObject(it).getString("orderId") }
    }

    private fun loginOpened(): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals("", DriverInfo(app).token)
        assertTrue(stopped())
        return intent
    }

    @Test
    fun recordsFixesAndUploadsOnRemoveThenStops() {
        locateAt(39.9, 116.4)
        command(OrderTraceService.OPERATE_RUN_ADD, "71", "72")
        after(5)
        command(OrderTraceService.OPERATE_RUN_REMOVE, "71")
        assertEquals(listOf("71", "72", "71", "72"), uploaded())
        after(0)
        assertFalse(stopped())
        command(OrderTraceService.OPERATE_STOP)
        after(0)
        assertTrue(stopped())
    }

    @Test
    fun uploadSendsTheNewest200PointsAtMost() {
        locateAt(39.9, 116.4)
        command(OrderTraceService.OPERATE_RUN_ADD, *Array(250) { "$it" })
        after(0)
        command(OrderTraceService.OPERATE_STOP)
        assertEquals((50 until 250).map { "$it" }, uploaded())
        after(0)
        assertTrue(stopped())
    }

    @Test
    fun logsOutThroughServiceEvenWithoutFix() {
        val setup = Robolectric.setupActivity(SetupActivity::class.java)
        command(OrderTraceService.OPERATE_RUN_ADD, "71")
        after(5)
        command(OrderTraceService.OPERATE_STOP_AND_LOGOUT)
        after(0)
        assertFalse(loginOpened().getBooleanExtra("showRelogin", false))
        assertTrue(setup.isFinishing)
    }

    @Test
    fun code400SendsToLoginWithReloginMessage() {
        val setup = Robolectric.setupActivity(SetupActivity::class.java)
        locateAt(39.9, 116.4)
        TestServer.answerRaw("auth/coordinate/add", """{"code":400,"message":"expired"}""")
        command(OrderTraceService.OPERATE_RUN_ADD, "71")
        after(0)
        command(OrderTraceService.OPERATE_STOP)
        assertEquals(listOf("71"), uploaded())
        after(0)
        assertTrue(loginOpened().getBooleanExtra("showRelogin", false))
        assertTrue(setup.isFinishing)
    }
}
