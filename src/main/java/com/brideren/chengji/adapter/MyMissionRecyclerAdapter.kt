/*
 * Displays a list of MissionData rows followed by one loading footer in a RecyclerView. Each
 * mission row shows its start time, a colored state label, the two cities, the mission type and
 * the passenger count. Its three tap targets post a Message to the supplied Handler, with what set
 * to 1, 2 or 3 and the row's MissionData as obj, so the Handler's owner decides what happens. The
 * footer holder is stored when it is bound, which lets the owner call loadReset, loadFailed or
 * loadNoMoreData to change the footer text and spinner. These calls do nothing until the footer
 * has been bound at least once.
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.NoDoubleClickListener

import java.util.ArrayList

class MyMissionRecyclerAdapter(private val context: Context,
                               private val dataList: ArrayList<MissionData>,
                               private val handler: Handler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only in onBindViewHolder when the footer is bound. The three load methods skip their
     * work while it is null; otherwise they write straight into its views without a rebind.
     */
    private var loadingViewHolder: LoadingViewHolder? = null
    // One extra item at the end for the loading footer
    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The footer always sits at index dataList.size and gets type 1, and every other index is
        // a mission of type 0. With 3 missions, positions 0-2 are type 0 and position 3 is type 1.
        // With an empty list, the only position, 0, is the footer.
        return if (position == dataList.size) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Type 0 from getItemViewType inflates a mission row; any other type inflates the loading
        // footer.
        if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.recycler_my_mission_item, parent, false)
            viewHolder = MyViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.recycler_loading_item, parent, false)
            viewHolder = LoadingViewHolder(view)
        }
        return viewHolder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder is MyViewHolder) {
            val data = dataList[position]
            // The ttile value comes from the part of missionStartTime that DataUtil.cutString
            // returns for separator " " and index 0. It is appended in parentheses after the time
            // only when it is non-empty.
            val ttile = AppUtil.getTtileFromDate(DataUtil.cutString(data.missionStartTime, " ", 0))
            // The full missionStartTime is converted to millis and back through AppUtil to build
            // the displayed date and time.
            holder.textView_missionStartTime.text = (AppUtil.getYMDHMByMillis(AppUtil.getMillisByTime(data.missionStartTime))
                    + (if (ttile.isNotEmpty()) "    (" + ttile + ")" else ""))
            // Only the unexecuted state shows linearLayout_operate, the row holding the refuse and
            // ok buttons. Both executing states share one label and color. Each branch sets
            // visibility explicitly because the holder may be recycled from a row in a different
            // state.
            when (data.missionState) {
                MissionData.MISSION_STATE_UNEXECUTED -> {
                    holder.textView_missionState.text = "未执行"
                    holder.textView_missionState.setTextColor(ContextCompat.getColor(context, R.color.red))
                    holder.linearLayout_operate.visibility = View.VISIBLE
                }
                MissionData.MISSION_STATE_EXECUTING_CAN_NOT_COMPLETE, MissionData.MISSION_STATE_EXECUTING_CAN_COMPLETE -> {
                    holder.textView_missionState.text = "执行中"
                    holder.textView_missionState.setTextColor(ContextCompat.getColor(context, R.color.blue))
                    holder.linearLayout_operate.visibility = View.GONE
                }
                MissionData.MISSION_STATE_COMPLETED -> {
                    holder.textView_missionState.text = "已完成"
                    holder.textView_missionState.setTextColor(ContextCompat.getColor(context, R.color.gray3))
                    holder.linearLayout_operate.visibility = View.GONE
                }
                MissionData.MISSION_STATE_ERROR -> {
                    holder.textView_missionState.text = "任务状态错误！"
                    holder.textView_missionState.setTextColor(ContextCompat.getColor(context, R.color.red))
                    holder.linearLayout_operate.visibility = View.GONE
                }
            }
            holder.textView_startCity.text = data.missionStartCity
            holder.textView_endCity.text = data.missionEndCity
            holder.textView_missionTypeName.text = data.missionTypeName
            // A non-empty remark follows the count in parentheses after four spaces; an empty
            // remark adds nothing.
            holder.textView_passengerCount.text = "乘车人数："  + data.passengerCount + "人" + (if (data.remark.isNotEmpty()) "    (" + data.remark + ")" else "")
            // Listeners are replaced on every bind and capture this bind's data, so a recycled
            // holder reports the item it currently shows. The message codes are 1 for refuse, 2
            // for ok and 3 for tapping the row content.
            holder.textView_refuse.setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View) {
                    val message = Message()
                    message.what = 1
                    message.obj = data
                    handler.sendMessage(message)
                }
            })
            holder.textView_ok.setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View) {
                    val message = Message()
                    message.what = 2
                    message.obj = data
                    handler.sendMessage(message)
                }
            })
            holder.linearLayout_content.setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View) {
                    val message = Message()
                    message.what = 3
                    message.obj = data
                    handler.sendMessage(message)
                }
            })
        } else if (holder is LoadingViewHolder) {
            // Keeps a reference to the footer so the load methods below can update it later.
            loadingViewHolder = holder
        }
    }

    fun loadReset() {
        if (loadingViewHolder != null) {
            // Restores the footer to its loading look. Unlike the other two methods, it also makes
            // the text visible again and shows the progress bar again.
            loadingViewHolder!!.textView_loadState.text = "加载中..."
            loadingViewHolder!!.textView_loadState.visibility = View.VISIBLE
            loadingViewHolder!!.progressBar_loading.visibility = View.VISIBLE
        }
    }

    fun loadFailed() {
        if (loadingViewHolder != null) {
            // Hides only the spinner and changes the text; the text's visibility is left as it
            // was.
            loadingViewHolder!!.textView_loadState.text = "加载失败"
            loadingViewHolder!!.progressBar_loading.visibility = View.GONE
        }
    }

    fun loadNoMoreData() {
        if (loadingViewHolder != null) {
            // Works like loadFailed but with the end-of-data text. The footer stays as the last
            // item because getItemCount always adds one.
            loadingViewHolder!!.textView_loadState.text = "暂无更多数据"
            loadingViewHolder!!.progressBar_loading.visibility = View.GONE
        }
    }

    /**
     * Looks up the mission row's views once per inflated view, so binding does not repeat
     * findViewById.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val linearLayout_content: LinearLayout = itemView.findViewById(R.id.linearLayout_content)
        val textView_missionStartTime: TextView = itemView.findViewById(R.id.textView_missionStartTime)
        val textView_missionState: TextView = itemView.findViewById(R.id.textView_missionState)
        val textView_startCity: TextView = itemView.findViewById(R.id.textView_startCity)
        val textView_endCity: TextView = itemView.findViewById(R.id.textView_endCity)
        val textView_missionTypeName: TextView = itemView.findViewById(R.id.textView_missionTypeName)
        val textView_passengerCount: TextView = itemView.findViewById(R.id.textView_passengerCount)
        val linearLayout_operate: LinearLayout = itemView.findViewById(R.id.linearLayout_operate)
        val textView_refuse: TextView = itemView.findViewById(R.id.textView_refuse)
        val textView_ok: TextView = itemView.findViewById(R.id.textView_ok)

    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar_loading: ProgressBar = itemView.findViewById(R.id.progressBar_loading)
        val textView_loadState: TextView = itemView.findViewById(R.id.textView_loadState)
    }
}
