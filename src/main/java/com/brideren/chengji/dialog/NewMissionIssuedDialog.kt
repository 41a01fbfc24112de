/*
 * Announces a newly issued mission with its start time, type, and start and end cities, and lets
 * the driver accept or refuse it. Refusing opens RefuseMissionActivity with the mission id and
 * closes the dialog. Accepting sets isOk and closes it. The caller reads isOk after dismissal.
 * Touches outside do not close it, but the back key does and leaves isOk false.
 */
package com.brideren.chengji.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.activity.BaseActivity
import com.brideren.chengji.activity.RefuseMissionActivity
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * 描述: 新任务提示框
 */
class NewMissionIssuedDialog(private val activity: BaseActivity, private val missionData: MissionData) : BaseDialog(activity, R.style.normalDialogStyle) {

    private lateinit var textView_time: TextView
    private lateinit var textView_missionTypeName: TextView
    private lateinit var textView_startCity: TextView
    private lateinit var textView_endCity: TextView
    private lateinit var textView_refuse: TextView
    private lateinit var textView_ok: TextView

    /**
     * False after refusing or after the back key; true only after pressing OK.
     */
    var isOk = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_mission_issued)
        initViews()
        val startTime = missionData.missionStartTime
        // getTtileFromDate receives the result of DataUtil.cutString on startTime, using a space
        // separator and index 0.
        val title = AppUtil.getTtileFromDate(DataUtil.cutString(startTime, " ", 0))
        // startTime is turned into millis, then formatted back by getYMDHMByMillis. A non-empty
        // title is added after four spaces in parentheses; an empty title adds nothing.
        textView_time.text = AppUtil.getYMDHMByMillis(AppUtil.getMillisByTime(startTime)) +
                if(title.isNotEmpty()) "    (${title})" else ""
        textView_missionTypeName.text = missionData.missionTypeName
        textView_startCity.text = missionData.missionStartCity
        textView_endCity.text = missionData.missionEndCity
        textView_refuse.setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                isOk = false
                val intent = Intent(activity, RefuseMissionActivity::class.java)
                // The mission id travels under the "missionId" extra key.
                intent.putExtra("missionId", missionData.missionId)
                // The activity is launched through the host activity before this dialog closes.
                activity.startActivity(intent)
                dismiss()
            }
        })
        textView_ok.setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                isOk = true
                dismiss()
            }
        })
        // Passing false means the driver cannot close it by tapping outside and must use a button
        // or the back key.
        setWindowWidth(context, 0.85f, false)
    }

    private fun initViews() {
        textView_time = this.findViewById(R.id.textView_time)
        textView_missionTypeName = this.findViewById(R.id.textView_missionTypeName)
        textView_startCity = this.findViewById(R.id.textView_startCity)
        textView_endCity = this.findViewById(R.id.textView_endCity)
        textView_refuse = this.findViewById(R.id.textView_refuse)
        textView_ok = this.findViewById(R.id.textView_ok)
    }
}
