package com.brideren.chengji

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brideren.chengji.config.StaticData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * One MockWebServer for the whole run, reached by the app through the chengji.baseUrl setting
 * (RetrofitFactory reads it once). Each path answers what the test set, else an empty list.
 */
object TestServer {
    private val answers = HashMap<String, String>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().setBody(answers[request.path!!.substringAfter("/gunsApi/")] ?: """{"code":200,"data":[]}""")
        }
        start()
        System.setProperty("chengji.baseUrl", url("/gunsApi/").toString())
    }

    fun answer(path: String, data: String) { answers[path] = """{"code":200,"data":$data}""" }

    fun answerRaw(path: String, body: String) { answers[path] = body }

    /** The next request made to the path (requests to other paths are skipped), or null. */
    fun take(path: String, timeoutMs: Long = 5000): RecordedRequest? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            val r = server.takeRequest(10, TimeUnit.MILLISECONDS)
            if (r == null) shadowOf(Looper.getMainLooper()).idle()
            else if (r.path!!.endsWith(path)) return r
        }
        return null
    }

    fun reset() {
        answers.clear()
        while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) Unit
    }
}

/** The phone's geocoder for every test (robolectric.properties): answers the address set last. */
@Implements(Geocoder::class)
class ShadowAddressGeocoder {
    companion object {
        var addresses: List<Address> = emptyList()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The row at position, scrolled into view and laid out. */
internal fun AppTestBase.row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    waitFor { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** A pull on the list as the finger makes it: the spinner shows and the listener runs. */
internal fun pullToRefresh(layout: SwipeRefreshLayout) {
    layout.isRefreshing = true
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Serves mission 7 (北京—天津, start time [start]) with the given orders to the main screen. */
internal fun serveMission(start: String, vararg orders: String) {
    TestServer.answer("auth/taskInf/firstList", """[{"tiId":"7","firstSendTime":"2030-01-02 08:00:00","tiStartTime":"$start","otName":"包车任务","olName":"北京—天津","tiCustomerCount":3,"note":""}]""")
    TestServer.answer("auth/orderInf/selectListTaskOrder", orders.joinToString(",", "[", "]"))
}

/** Order [id] from (116.4, 39.9) to (117.2, 39.1), contact phone 13900000[id]. */
internal fun order(id: String, ciState: Int) = """{"oiId":"$id","ciState":$ciState,"ostName":"包车","olName":"北京—天津","oiStartPoint":"116.4,39.9","oiEndPoint":"117.2,39.1","ciName":"王","ciTel":"13900000$id","ciNum":1}"""

/** A start time [seconds] from now, as the server writes it. */
internal fun startIn(seconds: Int): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() + seconds * 1000L))

@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @Before
    fun resetServer() {
        TestServer.reset()
        StaticData.GTClientId = ""
        StaticData.customerServicePhone = ""
        ShadowAddressGeocoder.addresses = emptyList()
    }

    /** Gives the app location permission, a GPS fix and, when city is given, an address there. */
    fun locateAt(latitude: Double, longitude: Double, city: String? = null, line: String = "") {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        ShadowAddressGeocoder.addresses = if (city == null) emptyList() else listOf(Address(Locale.CHINA).apply {
            locality = city
            setAddressLine(0, line)
        })
    }

    /** A click that NoDoubleClickListener takes: it drops a click within 1 s of the last one. */
    fun clickAgain(view: android.view.View) {
        Thread.sleep(1001)
        view.performClick()
    }

    /** Runs the main looper (where RxJava answers arrive) until the condition holds. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
