/*
 * Robolectric tests of the user-centre drawer fragment inside MainActivity, run with a stored
 * login and TestServer answers set up before the activity starts. One test checks the
 * driver/driverPoint request and the name and points the drawer shows. It then checks which screen
 * each entry starts and that a result carrying closeMenu true from my missions closes the open
 * drawer. The other test gives both driver requests failing answers and checks the fallback text
 * and the error toast. The drawer's slide only moves when settle advances the looper and scroll by
 * hand.
 */
package com.brideren.chengji

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.brideren.chengji.activity.CustomerServiceActivity
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.activity.MessageCenterActivity
import com.brideren.chengji.activity.MyMissionActivity
import com.brideren.chengji.activity.SetupActivity
import com.brideren.chengji.model.DriverInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The user centre drawer, and the return from my missions to main: the drawer closes on closeMenu. */
class UserCenterTest : AppTestBase() {
    /**
     * Set by open, which every test calls first.
     */
    private lateinit var activity: MainActivity

    /**
     * The login and the help-centre answer must be in place before setupActivity, because the
     * fragment's requests go out while the activity starts.
     */
    private fun open(): View {
        DriverInfo(RuntimeEnvironment.getApplication()).apply { token = "Bearer t"; mobile = "13800000001" }
        TestServer.answer("driver/getHelpCenter", """{"helpCener":"0571-88880000"}""")
        activity = Robolectric.setupActivity(MainActivity::class.java)
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_userCenter)!!.view!!
    }

    /**
     * Robolectric's nextStartedActivity takes the oldest recorded start off its queue, so each
     * call sees the screen this click opened, or null when it opened none.
     */
    private fun opened(id: Int, root: View): String? {
        root.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    /** Frames go by: the drawer's slide runs on draw passes, which the host makes none of. */
    private fun settle(drawer: DrawerLayout) = repeat(40) {
        // 40 steps of 20 ms give 800 ms of looper time. After each step, computeScroll moves the
        // drawer's settle along as a draw pass would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        drawer.computeScroll()
    }

    @Test
    fun drawerShowsDriverAndOpensScreens() {
        TestServer.answer("driver/getDriverInfo", """{"diName":"王师傅","diMobile":"13800000001"}""")
        TestServer.answer("driver/driverPoint", "86.5")
        val root = open()
        // The points request carries the login's mobile as "phone" in its JSON body.
        val points = TestServer.take("driver/driverPoint")!!
        assertEquals("Bearer t", points.getHeader("Authorization"))
        assertEquals("13800000001", JSONObject(points.body.readUtf8()).getString("phone"))
        // The answer 86.5 is shown after the prefix 当前积分：.
        waitFor { root.text(R.id.textView_driverIntegral) == "当前积分：86.5" }
        waitFor { root.text(R.id.textView_driverName) == "王师傅" }

        // This entry starts no screen and only shows a toast.
        root.findViewById<View>(R.id.linearLayout_scanToPlaceOrder).performClick()
        assertEquals("敬请期待！", ShadowToast.getTextOfLatestToast())
        assertEquals(MessageCenterActivity::class.java.name, opened(R.id.linearLayout_messageCenter, root))
        assertEquals(CustomerServiceActivity::class.java.name, opened(R.id.linearLayout_customerService, root))
        assertEquals(SetupActivity::class.java.name, opened(R.id.linearLayout_setup, root))

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        activity.findViewById<View>(R.id.imageView_userCenter).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // My missions is started for a result, and receiveResult hands RESULT_OK with closeMenu
        // true back to MainActivity. The drawer opened above must then be closed.
        root.findViewById<View>(R.id.linearLayout_myMission).performClick()
        val myMission = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MyMissionActivity::class.java.name, myMission.intent.component!!.className)
        shadowOf(activity).receiveResult(myMission.intent, Activity.RESULT_OK, Intent().putExtra("closeMenu", true))
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    /** The failure paths of the two driver requests. */
    @Test
    fun failedRequestsShowFallbacks() {
        // A body with code 500 leads to the server-error toast checked below rather than to a
        // driver name.
        TestServer.answerRaw("driver/getDriverInfo", """{"code":500,"message":"x"}""")
        // A JSON string where a number is expected makes the points label fall back to 获取积分失败.
        TestServer.answer("driver/driverPoint", "\"n/a\"")
        val root = open()
        waitFor { root.text(R.id.textView_driverIntegral) == "获取积分失败" }
        waitFor { ShadowToast.getTextOfLatestToast() == "服务器数据出错，请联系系统管理员！" }
    }
}
