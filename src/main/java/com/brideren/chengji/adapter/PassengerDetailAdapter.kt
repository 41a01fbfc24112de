/*
 * Shows one row per PassengerData in a RecyclerView, copying each passenger's name, ID card number
 * and phone number into a single row layout. It has no footer, no selection and no click handling,
 * and the item count is exactly dataList.size.
 */
package com.brideren.chengji.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.model.PassengerData

import java.util.ArrayList

class PassengerDetailAdapter(private val context: Context, private val dataList: ArrayList<PassengerData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_passenger_detail_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The type check always passes, since onCreateViewHolder creates only MyViewHolder whatever
     * the viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val data = dataList[position]
            holder.textView_passengerName.text = data.passengerName
            holder.textView_idCardNum.text = data.idCardNum
            holder.textView_phoneNum.text = data.phoneNum
        }
    }

    /**
     * Finds the three TextViews once, when the row is inflated.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView_passengerName: TextView = itemView.findViewById(R.id.textView_passengerName)
        val textView_idCardNum: TextView = itemView.findViewById(R.id.textView_idCardNum)
        val textView_phoneNum: TextView = itemView.findViewById(R.id.textView_phoneNum)
    }
}
