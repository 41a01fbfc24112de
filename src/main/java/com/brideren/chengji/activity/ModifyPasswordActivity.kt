/*
 * Screen where the driver changes their password. It binds the views, loads the stored driver data
 * and creates the presenter with this activity as its view. On submit it checks the three fields
 * locally, then passes token, mobile, old and new password to the presenter. The presenter answers
 * through the two callbacks: success closes the screen, and failure shows the message and leaves
 * it open.
 */
package com.brideren.chengji.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.mvp.contract.UserInfoContract
import com.brideren.chengji.mvp.presenter.UserInfoPresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * 修改密码
 *
 */
class ModifyPasswordActivity : BaseActivity(), UserInfoContract.UserInfoOperateView {

    private lateinit var linearLayout_back: LinearLayout
    private lateinit var editText_oldPassword: EditText
    private lateinit var editText_newPassword: EditText
    private lateinit var editText_reNewPassword: EditText
    private lateinit var textView_submit: TextView

    private lateinit var driverInfo: DriverInfo

    private lateinit var userInfoPresenter: UserInfoContract.UserInfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)

        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))

        // Must run before the listeners below, because they read the lateinit view fields.
        initViews()

        driverInfo = DriverInfo(this)
        // The presenter gets this activity as its view, which is why the class implements
        // UserInfoOperateView.
        userInfoPresenter = UserInfoPresenterImpl(this)

        // 返回
        linearLayout_back.setOnClickListener {
            finish()
        }

        // 提交
        textView_submit.setOnClickListener(object: NoDoubleClickListener() {
            // Checks run in order and stop at the first failure with one toast. For example, a new
            // password "abc12" (5 characters) is rejected for length even when the retyped copy
            // matches. Text is not trimmed, so spaces count toward the length.
            override fun onNoDoubleClick(v: View) {
                if (editText_oldPassword.text.toString().isEmpty()) {
                    AppUtil.showToast(this@ModifyPasswordActivity, "请输入您的旧密码！")
                    return
                }
                if (editText_newPassword.text.toString().isEmpty()) {
                    AppUtil.showToast(this@ModifyPasswordActivity, "请输入您的新密码！")
                    return
                }
                if (editText_newPassword.text.toString().length < 6) {
                    AppUtil.showToast(this@ModifyPasswordActivity, "请输入不少于6位的新密码！")
                    return
                }
                if (editText_reNewPassword.text.toString().isEmpty()) {
                    AppUtil.showToast(this@ModifyPasswordActivity, "请重新输入新密码！")
                    return
                }
                // Reached only when both new fields are non-empty and the new one has at least 6
                // characters.
                if (editText_newPassword.text.toString() != editText_reNewPassword.text.toString()) {
                    AppUtil.showToast(this@ModifyPasswordActivity, "两次输入的密码不一致！")
                    return
                }
                // 提交修改密码
                userInfoPresenter.modifyPassword(driverInfo.token, driverInfo.mobile, editText_oldPassword.text.toString(),
                        editText_newPassword.text.toString())
            }
        })

    }

    /**
     * Called by the presenter after modifyPassword succeeds.
     */
    override fun onUserInfoOperateSuccess() {
        AppUtil.showToast(this, "密码修改成功！")
        finish()
    }

    /**
     * The message from the presenter is shown as is, and the screen stays open so the user can
     * retry.
     */
    override fun onUserInfoOperateFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    /**
     * Each id must exist in activity_modify_password, the layout set just before this call.
     */
    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        editText_oldPassword = findViewById(R.id.editText_oldPassword)
        editText_newPassword = findViewById(R.id.editText_newPassword)
        editText_reNewPassword = findViewById(R.id.editText_reNewPassword)
        textView_submit = findViewById(R.id.textView_submit)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onCreate having assigned the lateinit userInfoPresenter.
        userInfoPresenter.detachView()
    }

}
