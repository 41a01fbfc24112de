/*
 * Binds each MissionOrderData in dataList to a card showing the booking time, a state button, the
 * route, the passenger count and the contact. The adapter acts on no taps itself. Taps on the
 * card, the state button and the call icon each post a Message to the supplied handler, with a
 * MainActivity `what` code and the row's order as `obj`. The handler's owner decides what each tap
 * does. The divider is hidden on the last row only.
 */
package com.brideren.chengji.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil

import java.util.ArrayList

/**
 * dataList is kept by reference and read on every count and bind.
 */
class TookMissionOrderRecyclerAdapter(private val context: Context, private val dataList: ArrayList<MissionOrderData>, private val handler: Handler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false keeps the layout params from the parent while
        // leaving the attach step to RecyclerView.
        val view: View = LayoutInflater.from(context).inflate(R.layout.recycler_took_mission_order_item, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // onCreateViewHolder only ever returns MyViewHolder, so this check passes for every row it
        // creates.
        if (holder is MyViewHolder) {
            val missionOrderData = dataList[position]

            // hintStr is reused for the date hint and then the remark, and is reset to "" before
            // each use so one row's suffix cannot leak into the next field.
            var hintStr: String
            //预约用车时间
            val bookTime = missionOrderData.bookTime
            //预约日期的提示文字
            val ttileFromDate = AppUtil.getTtileFromDate(DataUtil.cutString(bookTime, " ", 0))
            hintStr = ""
            // The hint is appended only when non-empty, for example a title "T" gives four spaces
            // followed by "(T)".
            if (ttileFromDate.isNotEmpty()) hintStr = "    ($ttileFromDate)"
            // bookTime is parsed to milliseconds and then formatted again before the hint is
            // added.
            holder.textView_orderBookTime.text = AppUtil.getYMDHMByMillis(AppUtil.getMillisByTime(bookTime)) + hintStr

            //订单状态
            when (missionOrderData.orderState) {
                MissionOrderData.ORDER_STATE_NO_GET_ON -> {
                    holder.textView_orderState.text = "确认上车"
                    holder.textView_orderState.setTextColor(ContextCompat.getColor(context, R.color.blue))
                    holder.textView_orderState.isEnabled = true
                }
                MissionOrderData.ORDER_STATE_GET_ON -> {
                    holder.textView_orderState.text = "确认下车"
                    holder.textView_orderState.setTextColor(ContextCompat.getColor(context, R.color.blue))
                    holder.textView_orderState.isEnabled = true
                }
                MissionOrderData.ORDER_STATE_GET_OFF -> {
                    holder.textView_orderState.text = "已下车"
                    holder.textView_orderState.setTextColor(ContextCompat.getColor(context, R.color.green))
                    holder.textView_orderState.isEnabled = false
                }
                MissionOrderData.ORDER_STATE_ERROR -> {
                    holder.textView_orderState.text = "订单状态错误！"
                    holder.textView_orderState.setTextColor(ContextCompat.getColor(context, R.color.red))
                    holder.textView_orderState.isEnabled = false
                }
            }

            //行程信息
            holder.textView_startCity.text = missionOrderData.startCity
            holder.textView_endCity.text = missionOrderData.endCity
            holder.textView_missionTypeName.text = missionOrderData.missionTypeName
            holder.textView_startAddress.text = missionOrderData.startAddress
            holder.textView_endAddress.text = missionOrderData.endAddress
            //备注
            val remark = missionOrderData.remark
            hintStr = ""
            if (remark.isNotEmpty()) hintStr = "    ($remark)"
            // With passengerCount 3 and an empty remark this shows "乘车人数：3人". A remark "R" adds
            // four spaces followed by "(R)".
            holder.textView_passengerCount.setText("乘车人数：" + missionOrderData.passengerCount + '人' + hintStr)

            //联系人、联系人电话
            holder.textView_contactPassenger.text = missionOrderData.contactPassenger
            //电话后4位
            var phoneLastFourNumber: String
            // The last four characters are taken, for example "12345678" gives "5678". A number
            // shorter than four characters makes the start index negative, so the substring
            // throws, and the catch shows an empty tail instead.
            try {
                phoneLastFourNumber = missionOrderData.contactMobile.substring(missionOrderData.contactMobile.length - 4, missionOrderData.contactMobile.length)
            } catch (e: Exception) {
                phoneLastFourNumber = ""
            }
            holder.textView_contactMobile.text = "尾号 $phoneLastFourNumber"

            //点击整个卡片
            holder.linearLayout_content.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val message = Message()
                    // The `what` code is the only thing that tells the handler which of the three
                    // taps happened. The order itself travels in `obj`.
                    message.what = MainActivity.ON_PASSENGER_LOCATION_CLICK
                    message.obj = missionOrderData
                    handler.sendMessage(message)
                }
            })

            //订单状态按钮
            holder.textView_orderState.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val message = Message()
                    message.what = MainActivity.ON_PASSENGER_GTE_ON_OR_GET_OF
                    message.obj = missionOrderData
                    handler.sendMessage(message)
                }
            })

            //联系人电话
            holder.imageView_call.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val message = Message()
                    message.what = MainActivity.ON_CALL_PASSENGER
                    message.obj = missionOrderData
                    handler.sendMessage(message)
                }
            })

            // Both branches are needed because a recycled view may arrive with the divider in
            // either state.
            if (position == dataList.size - 1) {
                holder.view_divider.setVisibility(View.GONE)
            } else {
                holder.view_divider.setVisibility(View.VISIBLE)
            }
        }
    }


    /**
     * The holder looks up every child view once when it is created, so binding only assigns
     * values. The layout must contain every id looked up here.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val linearLayout_content: LinearLayout
        val textView_orderBookTime: TextView
        val textView_orderState: TextView
        val textView_startCity: TextView
        val textView_endCity: TextView
        val textView_missionTypeName: TextView
        val textView_startAddress: TextView
        val textView_endAddress: TextView
        val textView_passengerCount: TextView
        val textView_contactPassenger: TextView
        val textView_contactMobile: TextView
        val imageView_call: ImageView
        val view_divider: View

        init {
            linearLayout_content = itemView.findViewById<LinearLayout>(R.id.linearLayout_content)
            textView_orderBookTime = itemView.findViewById<TextView>(R.id.textView_orderBookTime)
            textView_orderState = itemView.findViewById<TextView>(R.id.textView_orderState)
            textView_startCity = itemView.findViewById<TextView>(R.id.textView_startCity)
            textView_endCity = itemView.findViewById<TextView>(R.id.textView_endCity)
            textView_missionTypeName = itemView.findViewById<TextView>(R.id.textView_missionTypeName)
            textView_startAddress = itemView.findViewById<TextView>(R.id.textView_startAddress)
            textView_endAddress = itemView.findViewById<TextView>(R.id.textView_endAddress)
            textView_passengerCount = itemView.findViewById<TextView>(R.id.textView_passengerCount)
            textView_contactPassenger = itemView.findViewById<TextView>(R.id.textView_contactPassenger)
            textView_contactMobile = itemView.findViewById<TextView>(R.id.textView_contactMobile)
            imageView_call = itemView.findViewById<ImageView>(R.id.imageView_call)
            view_divider = itemView.findViewById<View>(R.id.view_divider)
        }
    }
}
