/*
 * Shows the signed-in driver's name and points and turns each menu row into a navigation action.
 * onCreateView inflates the layout, binds the views, then builds DriverInfo and the presenter
 * before asking for the name and the points. The presenter answers through the GetUserInfoView
 * callbacks, which write into the bound views. onResume asks for the name again, and onDestroy
 * detaches the presenter.
 */
package com.brideren.chengji.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.activity.CustomerServiceActivity
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.activity.MessageCenterActivity
import com.brideren.chengji.activity.SetupActivity
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.mvp.contract.UserInfoContract
import com.brideren.chengji.mvp.presenter.UserInfoPresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

class UserCenterFragment: BaseFragment(), UserInfoContract.GetUserInfoView {
    private lateinit var rootView: View
    private lateinit var linearLayout_content: LinearLayout
    private lateinit var textView_driverName: TextView
    private lateinit var textView_driverIntegral: TextView
    private lateinit var linearLayout_scanToPlaceOrder: LinearLayout
    private lateinit var linearLayout_myMission: LinearLayout
    private lateinit var linearLayout_messageCenter: LinearLayout
    private lateinit var linearLayout_customerService: LinearLayout
    private lateinit var linearLayout_setup: LinearLayout
    private lateinit var userInfoPresenter: UserInfoContract.UserInfoPresenter
    /**
     * Built from the host activity in onCreate; its token and mobile are sent with every presenter
     * request.
     */
    private lateinit var driverInfo: DriverInfo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.fragment_user_center, container, false)
        setImmersiveStatusBar(rootView.findViewById(R.id.view_statusBar), Color.parseColor("#00000000"))
        // The order matters: initViews must fill the view fields before onCreate attaches
        // listeners to them. onCreate must create driverInfo and the presenter before the two
        // requests below touch them.
        initViews()
        onCreate()
        // On first display the name is requested twice, once here and once more in onResume, which
        // runs right after.
        userInfoPresenter.getUserInfo(driverInfo.token, false)
        userInfoPresenter.getUserIntegral(driverInfo.token, driverInfo.mobile)
        return rootView
    }

    /**
     * A private setup step that shares its name with the lifecycle callback but is called by hand
     * from onCreateView. It needs an attached activity, because activity!! throws otherwise.
     */
    private fun onCreate() {
        driverInfo = DriverInfo(activity!!)
        userInfoPresenter = UserInfoPresenterImpl(this)
        // Consumes clicks on the content area without doing anything
        linearLayout_content.setOnClickListener {

        }
        linearLayout_scanToPlaceOrder.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // The scan-to-order row only shows a toast and opens nothing.
                AppUtil.showToast(activity!!, "敬请期待！")
            }
        })
        // The host must be a MainActivity; any other host makes the cast throw ClassCastException.
        linearLayout_myMission.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                (activity as MainActivity).goMyMission()
            }
        })
        linearLayout_messageCenter.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val intent = Intent(activity!!, MessageCenterActivity::class.java)
                startActivity(intent)
            }
        })
        linearLayout_customerService.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val intent = Intent(activity!!, CustomerServiceActivity::class.java)
                startActivity(intent)
            }
        })
        linearLayout_setup.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val intent = Intent(activity!!, SetupActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Refreshes only the name each time the fragment resumes. The points are fetched once per view
     * creation.
     */
    override fun onResume() {
        super.onResume()
        userInfoPresenter.getUserInfo(driverInfo.token, false)
    }

    override fun onGetUserInfoSuccess(userName: String) {
        textView_driverName.text = userName
    }

    override fun onGetUserInfoFailed(message: String) {
        // The presenter's message is ignored, and a fixed toast is shown instead.
        AppUtil.showToast(activity!!, "服务器数据出错，请联系系统管理员！")
    }

    @SuppressLint("SetTextI18n")
    override fun onGetUserIntegralSuccess(integral: Double) {
        // The Double is formatted by the string template, so 120 points shows as "当前积分：120.0".
        textView_driverIntegral.text = "当前积分：$integral"
    }

    override fun onGetUserIntegralFailed(message: String) {
        // On failure, fixed text replaces the points line, including any value shown earlier.
        textView_driverIntegral.text = "获取积分失败"
    }

    /**
     * Each id must exist in fragment_user_center; a lookup that returns null fails when it is
     * assigned to the non-null lateinit field.
     */
    private fun initViews() {
        linearLayout_content = rootView.findViewById(R.id.linearLayout_content)
        textView_driverName = rootView.findViewById(R.id.textView_driverName)
        textView_driverIntegral = rootView.findViewById(R.id.textView_driverIntegral)
        linearLayout_scanToPlaceOrder = rootView.findViewById(R.id.linearLayout_scanToPlaceOrder)
        linearLayout_myMission = rootView.findViewById(R.id.linearLayout_myMission)
        linearLayout_messageCenter = rootView.findViewById(R.id.linearLayout_messageCenter)
        linearLayout_customerService = rootView.findViewById(R.id.linearLayout_customerService)
        linearLayout_setup = rootView.findViewById(R.id.linearLayout_setup)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching happens in onDestroy, not onDestroyView, so the presenter keeps this view
        // across view re-creation.
        userInfoPresenter.detachView()
    }
}
