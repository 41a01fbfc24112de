/*
 * Customer service screen. After setting its layout and status bar strip, it wires a back button
 * and a call button. It then asks the presenter for the service phone number with the stored
 * driver token. A successful reply stores the number in StaticData, and the call button dials that
 * number later. Dialing goes through PermissionApplyUtil, which needs onRequestPermissionsResult
 * forwarded to it. On destroy, the helper is released and the view is detached from the presenter.
 */
package com.brideren.chengji.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.brideren.chengji.R
import com.brideren.chengji.config.StaticData
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.mvp.contract.CustomerServiceContract
import com.brideren.chengji.mvp.presenter.CustomerServicePresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener
import com.brideren.chengji.utils.PermissionApplyUtil

class CustomerServiceActivity : BaseActivity(), CustomerServiceContract.CustomerServiceView {

    /**
     * A new helper is built on each tap of the contact button; keeping it as a field lets the
     * permission callback and onDestroy reach the latest one.
     */
    var permissionApplyUtil: PermissionApplyUtil? = null

    private lateinit var linearLayout_back: LinearLayout
    private lateinit var linearLayout_contactCustomerService: LinearLayout

    private lateinit var customerServicePresenter: CustomerServiceContract.CustomerServicePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_service)
        // Must follow setContentView so that view_statusBar can be found.
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))
        initViews()

        // Created before the phone request at the end of onCreate, which needs it.
        customerServicePresenter = CustomerServicePresenterImpl(this)

        linearLayout_back.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })
        linearLayout_contactCustomerService.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val permissions = ArrayList<PermissionApplyUtil.PermissionData>()
                permissions.add(PermissionApplyUtil.PermissionData(Manifest.permission.CALL_PHONE, "拨打电话"))

                permissionApplyUtil = PermissionApplyUtil(this@CustomerServiceActivity, permissions)
                permissionApplyUtil?.setOnPermissionRequestResultListener(
                    object : PermissionApplyUtil.OnPermissionRequestResultListener {
                        override fun permissionRequestResult(allGranted: Boolean) {
                            // Acts only when every requested permission is granted; a denial does
                            // nothing.
                            if (allGranted) {
                                // Dials whatever number StaticData holds at tap time, which may be
                                // older than the reply to this screen's request.
                                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + StaticData.customerServicePhone))
                                startActivity(intent)
                            }
                        }
                    })

                permissionApplyUtil?.apply()
            }
        })

        // The result comes back through onGetServicePhoneSuccess or onGetServicePhoneFailed.
        customerServicePresenter.getServicePhone(DriverInfo(this).token, true)
    }

    override fun onGetServicePhoneSuccess(phoneNum: String) {
        StaticData.customerServicePhone = phoneNum
    }

    override fun onGetServicePhoneFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes the result to the helper that made the request; it stays null until the contact
        // button is tapped.
        permissionApplyUtil?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initViews() {
        // These throw if the layout lacks these views.
        linearLayout_back = findViewById(R.id.linearLayout_back)
        linearLayout_contactCustomerService = findViewById(R.id.linearLayout_contactCustomerService)
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionApplyUtil?.destroy()
        // Detaches this screen from the presenter as the screen ends.
        customerServicePresenter.detachView()
    }
}
