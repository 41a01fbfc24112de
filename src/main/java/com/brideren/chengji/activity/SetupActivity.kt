/*
 * Settings screen with three tappable rows: back closes the screen, the password row opens
 * ModifyPasswordActivity, and logout shows a ConfirmDialog. The dialog's result is read when it is
 * dismissed. If it was confirmed, logout goes one of two ways: when OrderTraceService is running,
 * the activity sends it a stop-and-logout request and does nothing more itself. Otherwise it calls
 * DriverInfo.clear() and moves to LoginActivity through App.removeAllAndGotoActivity.
 */
package com.brideren.chengji.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.app.App
import com.brideren.chengji.dialog.ConfirmDialog
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.service.OrderTraceService
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

class SetupActivity : BaseActivity() {

    private lateinit var linearLayout_back: LinearLayout
    private lateinit var linearLayout_modifyPasswd: LinearLayout
    private lateinit var textView_logout: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)

        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))

        // Must run before the listeners below are attached, because touching an unassigned
        // lateinit field throws UninitializedPropertyAccessException.
        initViews()

        linearLayout_back.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })

        linearLayout_modifyPasswd.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val intent = Intent(this@SetupActivity, ModifyPasswordActivity::class.java)
                startActivity(intent)
            }
        })

        textView_logout.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val confirmDialog = ConfirmDialog(this@SetupActivity, "确定退出？")
                // The result is read in the dismiss listener, which Android calls on every
                // dismissal, including back or an outside tap. So only a true isConfirmed leads on
                // to logout, and any other close leaves the session as it was.
                confirmDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        if (confirmDialog.isConfirmed) {
                            // The running check compares against the service's fully qualified
                            // class name string.
                            val orderTraceServiceClass = OrderTraceService::class.java.name
                            if (AppUtil.isServiceRunning(this@SetupActivity, orderTraceServiceClass)) {
                                // Let the running trace service handle the logout
                                val intent = Intent(this@SetupActivity, OrderTraceService::class.java)
                                // The "operate" extra tells the service which action to take.
                                // Because the service is already running, startService hands this
                                // intent to the existing instance rather than creating a new one.
                                intent.putExtra("operate", OrderTraceService.OPERATE_STOP_AND_LOGOUT)
                                startService(intent)
                            } else {
                                DriverInfo(this@SetupActivity).clear()

                                val intent = Intent(this@SetupActivity, LoginActivity::class.java)
                                // App.instance is nullable. When it is null the safe call skips
                                // navigation, so after clear() the user stays on this screen.
                                App.instance?.removeAllAndGotoActivity(this@SetupActivity, intent)
                            }
                        }
                    }
                })
                confirmDialog.show()
            }
        })

    }

    /**
     * Views are looked up after setContentView in onCreate, so these ids resolve against
     * activity_setup.
     */
    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        linearLayout_modifyPasswd = findViewById(R.id.linearLayout_modifyPasswd)
        textView_logout = findViewById(R.id.textView_logout)
    }

}
