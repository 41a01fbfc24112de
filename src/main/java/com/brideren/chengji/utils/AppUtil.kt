/*
 * Stateless helpers used across the app: logging and toasts, dp-to-pixel and screen-size lookups,
 * date formatting and parsing with fixed patterns in the default locale, a relative day label,
 * overwriting a text file, hiding the soft keyboard, a readable distance between two map points
 * and a running-service check. Each method builds what it needs on every call, such as a new
 * SimpleDateFormat, so calls share no state and need no set order.
 */
package com.brideren.chengji.utils

import android.app.ActivityManager
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AppUtil {

    fun showLog(log: String) {
        Log.e("途途司机", log)
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 从DP获取Px
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        // The context must not be null, because the non-null assertion throws on a null one.
        val scale = context!!.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: with density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.0, so the result is 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 获取屏幕当前的宽高
     */
    fun getScreenWidthHeight(context: Context): IntArray {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // Index 0 of the result is the width and index 1 the height, and both are 0 when there is
        // no default display.
        val defaultDisplay = windowManager.defaultDisplay ?: return intArrayOf(0, 0)
        defaultDisplay.getMetrics(outMetrics)
        return intArrayOf(outMetrics.widthPixels, outMetrics.heightPixels)
    }

    /**
     * 获取当前时间
     * 格式为：yyyy-MM-dd HH:mm:ss
     */
    fun getCurrentTime(): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return df.format(Date(System.currentTimeMillis()))
    }

    /**
     * 根据毫秒值返回时间
     * 格式为：yyyy-MM-dd HH:mm:ss
     */
    fun getTimeByMillis(time: Long): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return df.format(Date(time))
    }

    /**
     * 根据毫秒值返回时间
     * 格式为：yyyy年MM月dd日 HH:mm
     */
    fun getYMDHMByMillis(time: Long): String {
        val df = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
        return df.format(Date(time))
    }

    /**
     * 根据时间返回毫秒值
     * 格式为：yyyy-MM-dd HH:mm:ss
     */
    fun getMillisByTime(timeString: String): Long {
        var milliseconds: Long = 0
        // Returns 0 when the text does not match yyyy-MM-dd HH:mm:ss, so a parse failure looks the
        // same as the epoch itself.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            val date = df.parse(timeString)
            milliseconds = date.time
        } catch (e: ParseException) {
        }

        return milliseconds
    }

    /**
     * 根据时间返回“今天”、“明天”、“后天”
     */
    fun getTtileFromDate(date: String): String {
        try {
            val c = Calendar.getInstance()
            val sfTitle = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // The input must be in exact yyyy-MM-dd form, because the match below is a plain
            // string comparison against these formatted days.
            val todayName = sfTitle.format(c.time)//获取今天

            // Each step adds 86,400,000 ms (24 hours) to the instant, which gives the next
            // calendar day in the same format.
            c.time = Date(c.time.time + 1000 * 60 * 60 * 24)
            val tomorrowName = sfTitle.format(c.time)//获取明天

            c.time = Date(c.time.time + 1000 * 60 * 60 * 24)
            val afterTomorrowName = sfTitle.format(c.time)//获取后天

            // Any other date, including past days, gives an empty string.
            when {
                date.compareTo(todayName) == 0 -> return "今天"
                date.compareTo(tomorrowName) == 0 -> return "明天"
                date.compareTo(afterTomorrowName) == 0 -> return "后天"
                else -> return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * 将字符串信息写入到指定路径的文件中
     *
     * @param message  要写入的字符串信息
     * @param fileDir  文件夹路径
     * @param fileName 文件名
     */
    fun writeMessageToFile(message: String, fileDir: String, fileName: String) {
        try {
            //1.创建文件夹
            val fileParent = File(fileDir)
            if (!fileParent.exists()) {
                fileParent.mkdirs()
            }
            //2.新建文件/已存在的覆盖
            val file = File("$fileDir/$fileName")
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            //3.写入数据流操作
            val inputStream = ByteArrayInputStream(message.toByteArray())
            val outStream = FileOutputStream(file)
            val buf = ByteArray(1024)
            var length = 0
            try {
                while (true) {
                    length = inputStream.read(buf)
                    if (length == -1) {
                        break
                    }
                    outStream.write(buf, 0, length)
                    outStream.flush()
                }
            } finally {
                // The output stream is closed even when a write fails, and the IOException is then
                // caught below and only printed.
                outStream.close()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 隐藏键盘
     */
    fun closeKeyboard(context: Context, editText: EditText) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun getDistanceByLocation(point1: LatLng, point2: LatLng): String {
        // This is the straight-line distance in metres, which is truncated to whole metres below.
        var distance = AMapUtils.calculateLineDistance(point1, point2).toDouble()
        distance = BigDecimal(distance).toDouble()
        val distanceInt = distance.toInt()//取整
        // Only distances over 1000 m switch to kilometres. Exactly 1000 m prints as 1000m, while
        // 1250.7 m becomes 1250, then 1.25, which is rounded half-up to one decimal and prints as
        // 1.3km.
        if (distanceInt > 1000) {
            val d = distanceInt / 1000.0
            val bigDecimal = BigDecimal(d)//保留1位小数
            return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "km"
        } else {
            return "$distanceInt" + "m"
        }
    }

    /**
     * 判断服务是否开启
     */
    fun isServiceRunning(context: Context, className: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first 100 running services are checked, and a match needs the exact fully
        // qualified class name.
        val services = activityManager.getRunningServices(100)
        for (si in services) {
            val serviceClassName = si.service.className
            if (serviceClassName == className) {
                return true
            }
        }
        return false
    }
}
