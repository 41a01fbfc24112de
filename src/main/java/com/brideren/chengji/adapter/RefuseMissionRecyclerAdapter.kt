/*
 * Lists RefuseReasonData entries as selectable rows, each showing its reason text and an icon that
 * reflects the item's isSelected flag. Tapping a row rewrites isSelected on every element of the
 * list the adapter was given and asks the RecyclerView to rebind each row, so the icons redraw
 * from the flags. Because the elements are changed in place, the caller can read the chosen reason
 * from its own list.
 */
package com.brideren.chengji.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.model.RefuseReasonData

import java.util.ArrayList

class RefuseMissionRecyclerAdapter(private val context: Context, private val dataList: ArrayList<RefuseReasonData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_refuse_reason_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder is MyViewHolder) {
            val data = dataList[position]
            holder.textView_refuseReason.text = data.reason
            // Selected rows get the icon_selected image and the others get the white oval drawable
            // with a red stroke. Both branches set the image because holders are reused.
            if (data.isSelected) {
                holder.imageView_isSelected.setImageResource(R.mipmap.icon_selected)
            } else {
                holder.imageView_isSelected.setImageResource(R.drawable.oval_bg_white_stroke_red)
            }
            // Single selection: only the clicked reason stays selected
            holder.linearLayout_content.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Uses the position captured at bind time. With three reasons and a tap on
                    // index 1, the flags become false, true, false and notifyItemChanged runs
                    // three times. Tapping the row that is already selected leaves it selected.
                    for (i in dataList.indices) {
                        dataList[i].isSelected = i == position
                        notifyItemChanged(i)
                    }
                }
            })
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val linearLayout_content: LinearLayout = itemView.findViewById(R.id.linearLayout_content)
        val textView_refuseReason: TextView = itemView.findViewById(R.id.textView_refuseReason)
        val imageView_isSelected: ImageView = itemView.findViewById(R.id.imageView_isSelected)
    }
}
