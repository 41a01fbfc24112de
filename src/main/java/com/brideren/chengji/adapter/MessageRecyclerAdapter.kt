/*
 * RecyclerView adapter that shows a list of MessageData as rows of content and date text. Each
 * bind sets fresh layout params on the row's content container. Every row gets a 10dp left, top
 * and right margin, and only the final row also gets a bottom margin. This keeps single gaps
 * between rows and one gap after the end of the list.
 */
package com.brideren.chengji.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.model.MessageData
import com.brideren.chengji.utils.AppUtil

class MessageRecyclerAdapter(
        private val context: Context,
        private val dataList: ArrayList<MessageData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Computed once in the constructor as 10dp converted to pixels by AppUtil.dip2px.
     */
    private var margin = AppUtil.dip2px(context, 10f)

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_message_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // onCreateViewHolder only ever returns MyViewHolder, so this check narrows the type to
        // reach its fields.
        if (holder is MyViewHolder) {
            val data = dataList[position]
            holder.textView_content.text = data.content
            holder.textView_date.text = data.date

            // New params are built on every bind. This means a recycled holder that last showed
            // the final row does not carry its bottom margin into another position.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            // With three items, positions 0 and 1 get a bottom margin of 0 and position 2 gets the
            // full margin.
            if (position == dataList.size-1) {
                params.setMargins(margin, margin, margin, margin)
            } else {
                params.setMargins(margin, margin, margin, 0)
            }
            holder.linearLayout_content.layoutParams = params
        }
    }

    /**
     * Looks up each child view once per holder, so binding does no findViewById calls.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val linearLayout_content: LinearLayout = itemView.findViewById(R.id.linearLayout_content)
        val textView_content: TextView = itemView.findViewById(R.id.textView_content)
        val textView_date: TextView = itemView.findViewById(R.id.textView_date)
    }

}
