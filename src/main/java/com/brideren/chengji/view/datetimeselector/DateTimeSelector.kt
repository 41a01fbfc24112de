package com.brideren.chengji.view.datetimeselector

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.brideren.chengji.utils.AppUtil
import java.util.Calendar

/**
 * 日期时间选择对话框
 * Picks a date between startTime and endTime ("yyyy-MM-dd HH:mm:ss"), starting at endTime. OK
 * answers resultHandler with "yyyy-MM-dd HH:mm"; in YMD mode the time part is 00:00.
 */
class DateTimeSelector(private val context: Context, private val resultHandler: ResultHandler, startTime: String, endTime: String) {

    fun interface ResultHandler {
        fun handle(time: String)
    }

    // 年月日
    enum class MODE { YMD }

    private val start = Calendar.getInstance().apply { timeInMillis = AppUtil.getMillisByTime(startTime) }
    private val end = Calendar.getInstance().apply { timeInMillis = AppUtil.getMillisByTime(endTime) }
    private var isLoop = true          // 滚轮是否循环
    private var isReverseDate = false  // 是否新日期在前
    private var mode = MODE.YMD

    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)

    fun setIsLoop(isLoop: Boolean) {
        this.isLoop = isLoop
    }

    fun setMode(mode: MODE) {
        this.mode = mode
    }

    fun setReverseDate(isReverseDate: Boolean) {
        this.isReverseDate = isReverseDate
    }

    fun show() {
        val layout = LinearLayout(context)
        layout.gravity = android.view.Gravity.CENTER
        val pickers = when (mode) {
            MODE.YMD -> arrayOf(yearPicker, monthPicker, dayPicker)
        }
        for (picker in pickers) {
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            layout.addView(picker)
        }
        fill(yearPicker, start.get(Calendar.YEAR), end.get(Calendar.YEAR), end.get(Calendar.YEAR))
        fillMonth(end.get(Calendar.MONTH) + 1)
        fillDay(end.get(Calendar.DAY_OF_MONTH))
        yearPicker.setOnValueChangedListener { _, _, _ -> fillMonth(valueOf(monthPicker)) }
        monthPicker.setOnValueChangedListener { _, _, _ -> fillDay(valueOf(dayPicker)) }
        AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    resultHandler.handle(String.format("%04d-%02d-%02d 00:00", valueOf(yearPicker), valueOf(monthPicker), valueOf(dayPicker)))
                }
                .show()
    }

    /**
     * The months and days offered stop at the range's ends in its first and last year and month.
     */
    private fun fillMonth(month: Int) {
        val year = valueOf(yearPicker)
        fill(monthPicker, if (year == start.get(Calendar.YEAR)) start.get(Calendar.MONTH) + 1 else 1,
                if (year == end.get(Calendar.YEAR)) end.get(Calendar.MONTH) + 1 else 12, month)
        fillDay(valueOf(dayPicker))
    }

    private fun fillDay(day: Int) {
        val year = valueOf(yearPicker)
        val month = valueOf(monthPicker)
        val calendar = Calendar.getInstance().apply { set(year, month - 1, 1) }
        val isStartMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1
        val isEndMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1
        fill(dayPicker, if (isStartMonth) start.get(Calendar.DAY_OF_MONTH) else 1,
                if (isEndMonth) end.get(Calendar.DAY_OF_MONTH) else calendar.getActualMaximum(Calendar.DAY_OF_MONTH), day)
    }

    /**
     * The wheel shows from..to (reversed when isReverseDate) and selects the value nearest to
     * selected.
     */
    private fun fill(picker: NumberPicker, from: Int, to: Int, selected: Int) {
        val values = (from..to).map { String.format("%02d", it) }.let { if (isReverseDate) it.reversed() else it }
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = values.size - 1
        picker.displayedValues = values.toTypedArray()
        picker.value = values.indexOf(String.format("%02d", selected.coerceIn(from, to)))
        picker.wrapSelectorWheel = isLoop
    }

    private fun valueOf(picker: NumberPicker): Int {
        return picker.displayedValues?.get(picker.value)?.toInt() ?: 0
    }
}
