package com.brideren.chengji

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Rules the screens rest on: HttpRequest's handling of answers, AppUtil's date titles and distance text. */
class RulesTest : AppTestBase() {
    private fun outcome(observable: Observable<String>): List<String> {
        val calls = ArrayList<String>()
        val request = HttpRequest(observable, CompositeDisposable())
        request.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onSuccess(resultJsonString: String) { calls += "success $resultJsonString" }
            override fun onFailed(message: String) { calls += "failed $message" }
            override fun onComplete() { calls += "complete" }
            override fun onReLogin() { calls += "relogin" }
        }
        request.doRequest()
        waitFor { "complete" in calls }
        return calls
    }

    private fun answered(body: String): List<String> {
        TestServer.answerRaw("driver/getDriverInfo", body)
        return outcome(RetrofitFactory.api.getDriverInfo("t"))
    }

    @Test
    fun httpRequestSortsAnswersByCode() {
        assertEquals(listOf("success {\"diName\":\"王\"}", "complete"), answered("""{"code":200,"data":{"diName":"王"}}"""))
        assertEquals(listOf("relogin", "complete"), answered("""{"code":400,"message":"expired"}"""))
        assertEquals(listOf("failed 无此司机", "complete"), answered("""{"code":500,"message":"无此司机"}"""))
        assertEquals(listOf("failed 服务器数据出错，请联系系统管理员！", "complete"), answered("<html>"))
        assertEquals(listOf("failed 请求服务器失败，请检查网络设置！", "complete"), outcome(Observable.error(IOException("offline"))))
    }

    @Test
    fun dateTitlesNameTheNextThreeDays() {
        val day = { n: Int -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() + n * 86400000L)) }
        assertEquals(listOf("", "今天", "明天", "后天", ""), (-1..3).map { AppUtil.getTtileFromDate(day(it)) })
    }

    @Test
    fun distanceTextSwitchesToKilometresAbove1000m() {
        val metresPerDegree = AMapUtils.calculateLineDistance(LatLng(0.0, 0.0), LatLng(0.0, 0.01)) / 0.01
        val text = { m: Double -> AppUtil.getDistanceByLocation(LatLng(0.0, 0.0), LatLng(0.0, m / metresPerDegree)) }
        assertEquals(listOf("999m", "1000m", "1.0km", "2.3km"), listOf(999.9, 1000.5, 1001.5, 2345.0).map(text))
    }
}
