/*
 * Runs a two-step password recovery screen: the user requests a verification code for a mobile
 * number and types it in, then enters and confirms a new password, which is sent along with the
 * mobile number and the code. Three presenters do the code request, the resend countdown and the
 * final submission, and this activity receives their results through the view callbacks it
 * implements. The `step` field and the visibility of the two input groups must always change
 * together. The on-screen back button and the hardware back key share the same step-back
 * behaviour. Presenters are created in onCreate and detached in onDestroy.
 */
package com.brideren.chengji.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.mvp.contract.CountDownContract
import com.brideren.chengji.mvp.contract.UserInfoContract
import com.brideren.chengji.mvp.contract.VerifyCodeContract
import com.brideren.chengji.mvp.presenter.CountDownPresenterImpl
import com.brideren.chengji.mvp.presenter.UserInfoPresenterImpl
import com.brideren.chengji.mvp.presenter.VerifyCodePresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

class FindPasswordActivity : BaseActivity(),VerifyCodeContract.VerifyCodeView
        ,CountDownContract.CountDownView,UserInfoContract.UserInfoOperateView{
    private lateinit var editText_mobile: EditText
    private lateinit var editText_verifyCode: EditText
    private lateinit var editText_newPassword: EditText
    private lateinit var editText_reNewPassword: EditText

    private lateinit var linearLayout_back: LinearLayout
    private lateinit var textView_getVerifyCode: TextView
    private lateinit var linearLayout_verifyCode: LinearLayout
    private lateinit var linearLayout_newPassword: LinearLayout
    private lateinit var textView_nextOrSubmit: TextView

    private lateinit var verifyCodePresenter: VerifyCodeContract.VerifyCodePresenter
    private lateinit var countDownPresenter:CountDownContract.CountDownPresenter
    private lateinit var userInfoPresenter:UserInfoContract.UserInfoPresenter

    // Set only in onDisableController and never reset to false, so after the first successful
    // countdown start, step 1 checks only that the code field is not empty.
    private var verifyCodeObtained:Boolean = false

    // 1: enter verify code, 2: enter new password
    private var step:Int = 1;
    // initViews must run before the listeners are attached, because every listener reads the
    // lateinit views it fills.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)

        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))

        initViews()

        verifyCodePresenter = VerifyCodePresenterImpl(this)
        countDownPresenter = CountDownPresenterImpl(this)
        userInfoPresenter = UserInfoPresenterImpl(this)

        linearLayout_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // In step 2 this returns to code entry without clearing the password fields, so
                // typed passwords are still there when the user comes back.
                if(step==1){
                    finish()
                }else if(step==2){
                    linearLayout_verifyCode.visibility = View.VISIBLE
                    linearLayout_newPassword.visibility = View.GONE
                    textView_nextOrSubmit.text = "下一步"
                    step = 1
                }
            }
        })

        textView_getVerifyCode.setOnClickListener(object :NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                // Only emptiness is checked here; the number's format is left to the presenter.
                if(editText_mobile.text.toString().length==0){
                    AppUtil.showToast(this@FindPasswordActivity,"请输入手机号！")
                    return
                }
                verifyCodePresenter.getVerifyCode(editText_mobile.text.toString())
            }
        })

        textView_nextOrSubmit.setOnClickListener(object :NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                // Step 1 never checks the code itself. It is first sent to the server at final
                // submission, so a wrong code surfaces only through onUserInfoOperateFailed.
                if(step==1){
                    if(verifyCodeObtained==false){
                        AppUtil.showToast(this@FindPasswordActivity,"请先获取验证码！")
                        return
                    }else{
                        if(editText_verifyCode.text.toString().length==0){
                            AppUtil.showToast(this@FindPasswordActivity,"请输入验证码！")
                            return
                        }
                        step = 2
                        linearLayout_verifyCode.visibility = View.GONE
                        linearLayout_newPassword.visibility = View.VISIBLE
                        textView_nextOrSubmit.text = "确认"
                    }
                }else if(step==2){
                    if(editText_newPassword.text.toString().length==0){
                        AppUtil.showToast(this@FindPasswordActivity,"请输入您的新密码！")
                        return
                    }
                    // Checks run in this order and stop at the first failure. For example, "12345"
                    // passes the empty check but fails the 6-character minimum, and the
                    // confirmation must then match exactly.
                    if(editText_newPassword.text.toString().length<6){
                        AppUtil.showToast(this@FindPasswordActivity,"请输入不少于6位的新密码！")
                        return
                    }
                    if(editText_reNewPassword.text.toString().length==0){
                        AppUtil.showToast(this@FindPasswordActivity,"请重新输入新密码！")
                        return
                    }
                    if(editText_newPassword.text.toString()!=editText_reNewPassword.text.toString()){
                        AppUtil.showToast(this@FindPasswordActivity,"两次输入的密码不一致！")
                        return
                    }
                    // All three fields are read at submit time. If the mobile number was edited
                    // after the code was requested, the edited number is what gets sent.
                    userInfoPresenter.findPassword(editText_mobile.text.toString(),
                            editText_verifyCode.text.toString(),
                            editText_newPassword.text.toString())
                }
            }
        })
    }

    override fun onGetVerifyCodeSuccess() {
        // The countdown starts only after a successful code request. onGetCount shows the count
        // with an "s" suffix, so 60 appears as seconds to the user.
        countDownPresenter.startCountDown(60)
    }

    override fun onGetVerifyCodeFailed(message: String) {
        AppUtil.showToast(this,message)
    }

    override fun onEnableController() {
        textView_getVerifyCode.isEnabled = true
    }

    // Disabling the resend button is also what marks a code as obtained for step 1.
    override fun onDisableController() {
        verifyCodeObtained = true
        textView_getVerifyCode.isEnabled = false
    }

    @SuppressLint("SetTextI18n")
    override fun onGetCount(count: Long) {
        // For example, a count of 42 gives "重新获取(42s)".
        textView_getVerifyCode.text = "重新获取(${count}s)"
    }

    // This only restores the label. Re-enabling the button is done separately in
    // onEnableController.
    override fun onCountDownFinished() {
        textView_getVerifyCode.text = "获取验证码"
    }

    override fun onUserInfoOperateSuccess() {
        AppUtil.showToast(this,"找回密码成功！")
        finish()
    }

    override fun onUserInfoOperateFailed(message: String) {
        AppUtil.showToast(this,message)
    }

    private fun initViews(){
        linearLayout_back = findViewById(R.id.linearLayout_back)
        linearLayout_verifyCode = findViewById(R.id.linearLayout_verifyCode)
        editText_mobile = findViewById(R.id.editText_mobile)
        editText_verifyCode = findViewById(R.id.editText_verifyCode)
        textView_getVerifyCode = findViewById(R.id.textView_getVerifyCode)
        linearLayout_newPassword = findViewById(R.id.linearLayout_newPassword)
        editText_newPassword = findViewById(R.id.editText_newPassword)
        editText_reNewPassword = findViewById(R.id.editText_reNewPassword)
        textView_nextOrSubmit = findViewById(R.id.textView_nextOrSubmit)
    }

    // A back key-down is handled here instead of being passed to super.onKeyDown, so the step-back
    // logic replaces the default handling. Other keys go to super as usual.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.action == KeyEvent.ACTION_DOWN)){
            if(step==1){
                finish()
            }else if(step==2){
                linearLayout_verifyCode.visibility = View.VISIBLE
                linearLayout_newPassword.visibility = View.GONE
                textView_nextOrSubmit.text = "下一步"
                step = 1
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each of the three presenters is detached, so none of them is left holding this finished
        // activity as its view.
        verifyCodePresenter.detachView()
        countDownPresenter.detachView()
        userInfoPresenter.detachView()
    }
}
