/*
 * Shows a list of mission orders as cards in a RecyclerView, one card per order, all built from
 * one layout and filled in onBindViewHolder. Tapping the passenger count opens a passenger-detail
 * screen for that order's id. Tapping the phone opens the dialer with the full number. Tapping the
 * complaint button posts a message to the supplied Handler, so the handler's owner carries out the
 * complaint. The adapter reads dataList by position and keeps the caller's list, so the caller's
 * changes to that list show only after it notifies the adapter.
 */
package com.brideren.chengji.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.activity.MissionDetailActivity
import com.brideren.chengji.activity.PassengerDetailActivity
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil

import java.util.ArrayList

/**
 * context is used to inflate rows, resolve colors and start activities; handler only receives
 * complaint messages.
 */
class MyMissionOrderRecyclerAdapter(
        private val context: Context,
        private val dataList: ArrayList<MissionOrderData>,
        private val handler: Handler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up all twelve text views once, when the holder is created, so each bind only sets text
     * and listeners.
     */
    inner class MyViewHolder
    (itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView_bookTime: TextView //出发时间
        val textView_totalPrice: TextView
        val textView_startCity: TextView
        val textView_endCity: TextView
        val textView_missionTypeName: TextView //班次类型名称
        val textView_startAddress: TextView
        val textView_endAddress: TextView
        val textView_passengerCount: TextView //乘车人数(可点击)
        val textView_contactPassenger: TextView //联系人
        val textView_contactPhone: TextView //联系电话(可点击)
        val textView_complainPassenger: TextView //投诉乘客(可点击)
        val textView_totalSeatInfo: TextView //已选座位信息

        init {
            textView_bookTime = itemView.findViewById(R.id.textView_bookTime)
            textView_totalPrice = itemView.findViewById(R.id.textView_totalPrice)
            textView_startCity = itemView.findViewById(R.id.textView_startCity)
            textView_endCity = itemView.findViewById(R.id.textView_endCity)
            textView_missionTypeName = itemView.findViewById(R.id.textView_missionTypeName)
            textView_startAddress = itemView.findViewById(R.id.textView_startAddress)
            textView_endAddress = itemView.findViewById(R.id.textView_endAddress)
            textView_passengerCount = itemView.findViewById(R.id.textView_passengerCount)
            textView_contactPassenger = itemView.findViewById(R.id.textView_contactPassenger)
            textView_contactPhone = itemView.findViewById(R.id.textView_contactPhone)
            textView_complainPassenger = itemView.findViewById(R.id.textView_complainPassenger)
            textView_totalSeatInfo = itemView.findViewById(R.id.textView_totalSeatInfo)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Every row uses the same layout and viewType is ignored; attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_my_mission_order_item, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // onCreateViewHolder only ever returns MyViewHolder, so this check passes for every row
        // this adapter creates.
        if (holder is MyViewHolder) {
            val missionOrderData = dataList[position]

            val bookTime = missionOrderData.bookTime
            // The piece of bookTime that DataUtil.cutString returns for a space separator and
            // index 0 goes to AppUtil.getTtileFromDate; a non-empty result is appended in
            // parentheses after the formatted time.
            val title = AppUtil.getTtileFromDate(DataUtil.cutString(bookTime, " ", 0))
            holder.textView_bookTime.text = AppUtil.getYMDHMByMillis(AppUtil.getMillisByTime(bookTime)) + if (title.isNotEmpty()) "    ($title)" else ""

            holder.textView_totalPrice.text = "订单金额 ¥" + missionOrderData.totalPrice

            holder.textView_startCity.text = missionOrderData.startCity
            holder.textView_endCity.text = missionOrderData.endCity
            holder.textView_missionTypeName.text = missionOrderData.missionTypeName
            holder.textView_startAddress.text = missionOrderData.startAddress
            holder.textView_endAddress.text = missionOrderData.endAddress
            holder.textView_totalSeatInfo.text = "已选座位：" + missionOrderData.seatInfo
            //备注
            val remark = missionOrderData.remark
            // The remark is appended in parentheses only when it is non-empty, so an empty remark
            // leaves just the count, e.g. "乘车人数：3人".
            holder.textView_passengerCount.text = "乘车人数：" + missionOrderData.passengerCount + '人' + if (remark.isNotEmpty()) "    ($remark)" else ""
            holder.textView_contactPassenger.text = "联系人：" + missionOrderData.contactPassenger
            // Shows only the last four digits of the mobile number
            holder.textView_contactPhone.text = "联系电话：尾号" + try {
                // substring(7, 11) takes the characters at indices 7 to 10, which are the last
                // four only for an 11-character number. A shorter string throws, and the catch
                // leaves the suffix empty instead of failing the bind.
                missionOrderData.contactMobile.substring(7, 11)
            } catch (e: Exception) {
                ""
            }
            // Both branches set the background, text color, text and enabled state. Holders are
            // reused, so leaving any of these unset in one branch would let a recycled row keep
            // the previous order's complaint look.
            if (missionOrderData.isComplaint) {
                holder.textView_complainPassenger.setBackgroundResource(R.drawable.rectangle_bg_white_stroke_gray_corner5)
                holder.textView_complainPassenger.setTextColor(ContextCompat.getColor(context, R.color.gray9))
                holder.textView_complainPassenger.text = "已投诉"
                holder.textView_complainPassenger.isEnabled = false
            } else {
                holder.textView_complainPassenger.setBackgroundResource(R.drawable.selector_white_stroke_red_corner5)
                holder.textView_complainPassenger.setTextColor(ContextCompat.getColor(context, R.color.red))
                holder.textView_complainPassenger.text = "投诉乘客"
                holder.textView_complainPassenger.isEnabled = true
            }
            // The listeners are set again on every bind so they capture the current order, not the
            // one a recycled holder showed before.
            holder.textView_passengerCount.setOnClickListener {
                val intent = Intent(context, PassengerDetailActivity::class.java)
                intent.putExtra("orderId", missionOrderData.orderId)
                context.startActivity(intent)
            }
            holder.textView_contactPhone.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                // Dials the full contactMobile, not the masked text; ACTION_DIAL only fills in the
                // dialer and does not place the call.
                intent.data = Uri.parse("tel:" + missionOrderData.contactMobile)
                context.startActivity(intent)
            }
            // Sends ON_COMPLAIN_PASSENGER with the order object as obj. A disabled view doesn't
            // respond to taps, so already-complained orders never send it.
            holder.textView_complainPassenger.setOnClickListener {
                val message = Message()
                // The receiver matches on this constant from MissionDetailActivity, so any Handler
                // passed in must handle that what value.
                message.what = MissionDetailActivity.ON_COMPLAIN_PASSENGER
                message.obj = missionOrderData
                handler.sendMessage(message)
            }
        }
    }
}
