/*
 * An Android login screen where a user signs in with a mobile number plus either a verification
 * code or a password. Click handlers check the input fields, then call one of three presenters:
 * one requests a code, one runs a re-request count-down, and one sends the login request. Results
 * come back through the view callbacks this class implements. The loginMode field and the
 * getedVerifyCode flag are shared between the click handlers and those callbacks. The presenters
 * are created in onCreate and detached in onDestroy.
 */
package com.brideren.chengji.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.config.StaticData
import com.brideren.chengji.dialog.ShowMessageDialog
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.mvp.contract.CountDownContract
import com.brideren.chengji.mvp.contract.LoginContract
import com.brideren.chengji.mvp.contract.VerifyCodeContract
import com.brideren.chengji.mvp.presenter.CountDownPresenterImpl
import com.brideren.chengji.mvp.presenter.LoginPresenterImpl
import com.brideren.chengji.mvp.presenter.VerifyCodePresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

class LoginActivity : BaseActivity(),
        LoginContract.LoginView, VerifyCodeContract.VerifyCodeView, CountDownContract.CountDownView {

    /**
     * The switch-mode and login handlers both branch on these two values; loginMode starts at
     * LOGIN_MODE_VERIFY_CODE.
     */
    companion object {
        const val LOGIN_MODE_VERIFY_CODE = 1
        const val LOGIN_MODE_PASSWORD = 2
    }

    private lateinit var verifyCodePresenter: VerifyCodeContract.VerifyCodePresenter
    private lateinit var countDownPresenter: CountDownContract.CountDownPresenter
    private lateinit var loginPresenter: LoginContract.LoginPresenter

    private var showMessageDialog: ShowMessageDialog? = null
    private var loginMode = LOGIN_MODE_VERIFY_CODE
    private lateinit var textView_title: TextView
    private lateinit var editText_mobile: EditText
    private lateinit var imageView_clear: ImageView
    private lateinit var relativeLayout_verifyCodeLogin: RelativeLayout
    private lateinit var editText_verifyCode: EditText
    private lateinit var textView_getVerifyCode: TextView
    private lateinit var relativeLayout_passwdLogin: RelativeLayout
    private lateinit var editText_password: EditText
    private lateinit var textView_forgetPassword: TextView
    private lateinit var textView_switchLoginMode: TextView
    private lateinit var textView_login: TextView
    /**
     * Set to true only in onDisableController, when the get-code button is disabled after a
     * successful request. Code login is refused while it is false. Switching to password mode
     * clears it, so going back to code mode requires requesting a new code.
     */
    private var getedVerifyCode = false
    /**
     * Assigned here but not read in this class; onLoginSuccess writes the token to a separate
     * local DriverInfo instead.
     */
    private var driverInfo: DriverInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))

        // Must run before any listener is attached, because the lateinit view fields below would
        // throw UninitializedPropertyAccessException if they were read first.
        initViews()

        driverInfo = DriverInfo(this@LoginActivity)
        verifyCodePresenter = VerifyCodePresenterImpl(this)

        countDownPresenter = CountDownPresenterImpl(this)

        loginPresenter = LoginPresenterImpl(this)

        imageView_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editText_mobile.setText("")
                AppUtil.closeKeyboard(this@LoginActivity, editText_mobile)
            }
        })

        // Only checks that the number is non-empty; the 11-character check is applied only when
        // logging in.
        textView_getVerifyCode.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (editText_mobile.text.toString().isEmpty()) {
                    AppUtil.showToast(this@LoginActivity, "请输入手机号！")
                    return
                }

                verifyCodePresenter.getVerifyCode(editText_mobile.text.toString())
            }

        })

        // Swaps the visible input layout, the title and this link's label. Leaving code mode
        // resets getedVerifyCode, while leaving password mode leaves it unchanged.
        textView_switchLoginMode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (loginMode) {
                    LOGIN_MODE_VERIFY_CODE -> {
                        loginMode = LOGIN_MODE_PASSWORD
                        relativeLayout_verifyCodeLogin.visibility = View.GONE
                        relativeLayout_passwdLogin.visibility = View.VISIBLE
                        textView_forgetPassword.visibility = View.VISIBLE
                        textView_title.text = "密码登录"
                        textView_switchLoginMode.text = "验证码登录"
                        getedVerifyCode = false
                    }

                    LOGIN_MODE_PASSWORD -> {
                        loginMode = LOGIN_MODE_VERIFY_CODE
                        relativeLayout_verifyCodeLogin.visibility = View.VISIBLE
                        relativeLayout_passwdLogin.visibility = View.GONE
                        textView_forgetPassword.visibility = View.GONE
                        textView_title.text = "验证码登录"
                        textView_switchLoginMode.text = "密码登录"
                    }
                }
            }
        })

        textView_forgetPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@LoginActivity, FindPasswordActivity::class.java)
                startActivity(intent)
            }
        })

        textView_login.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Both login calls send StaticData.GTClientId, so login is blocked until it holds
                // a value.
                if (StaticData.GTClientId.isEmpty()) {
                    AppUtil.showToast(this@LoginActivity, "系统尚未初始化完成，请稍后重试！")
                    return
                }
                if (editText_mobile.text.toString().isEmpty()) {
                    AppUtil.showToast(this@LoginActivity, "请输入手机号！")
                    return
                }

                // This is only a lower bound: a 12-character entry passes and reaches the
                // presenter unchanged.
                if (editText_mobile.text.toString().length < 11) {
                    AppUtil.showToast(this@LoginActivity, "请输入11位手机号！")
                    return
                }

                when (loginMode) {
                    LOGIN_MODE_VERIFY_CODE -> {
                        if (!getedVerifyCode) {
                            AppUtil.showToast(this@LoginActivity, "请先获取验证码！")
                            return
                        }

                        if (editText_verifyCode.text.toString().isEmpty()) {
                            AppUtil.showToast(this@LoginActivity, "请输入验证码！")
                            return
                        }

                        // The last argument describes the device as "ANDROID&&" + brand + " " +
                        // model. For example, brand "Google" and model "Pixel 7" give
                        // "ANDROID&&Google Pixel 7".
                        loginPresenter.loginByVerifyCode(
                                editText_mobile.text.toString(),
                                editText_verifyCode.text.toString(),
                                StaticData.GTClientId,
                                "ANDROID&&" + Build.BRAND + " " + Build.MODEL
                        )
                    }

                    LOGIN_MODE_PASSWORD -> {
                        if (editText_password.text.toString().isEmpty()) {
                            AppUtil.showToast(this@LoginActivity, "请输入密码！")
                            return
                        }

                        loginPresenter.loginByPassword(
                                editText_mobile.text.toString(),
                                editText_password.text.toString(),
                                StaticData.GTClientId,
                                "ANDROID&&" + Build.BRAND + " " + Build.MODEL
                        )
                    }
                }
            }

        })

        // A caller can set the boolean extra "showRelogin" to open a dialog saying the session
        // expired or the account logged in elsewhere. The dialog is kept in a field so onDestroy
        // can dismiss it.
        if (intent.getBooleanExtra("showRelogin", false)) {
            showMessageDialog = ShowMessageDialog(
                    this@LoginActivity,
                    "登录过期或账号在其他设备上登录，\n请重新登录！"
            )

            showMessageDialog?.show()
        }
    }

    /**
     * Starts a count of 60. onGetCount shows each value with an "s" suffix, so the count is
     * presented to the user in seconds.
     */
    override fun onGetVerifyCodeSuccess() {
        countDownPresenter.startCountDown(60)
    }

    override fun onGetVerifyCodeFailed(message: String) {
        AppUtil.showToast(this@LoginActivity, message)
    }

    /**
     * Re-enables the button but leaves getedVerifyCode true, so a code requested earlier still
     * allows login after the count-down ends.
     */
    override fun onEnableController() {
        textView_getVerifyCode.isEnabled = true
    }

    /**
     * Disabling the button is also the point where a code counts as requested, which unlocks code
     * login.
     */
    override fun onDisableController() {
        getedVerifyCode = true
        textView_getVerifyCode.isEnabled = false
    }

    /**
     * The label shows the remaining count, e.g. a count of 42 gives "重新获取(42s)".
     */
    @SuppressLint("SetTextI18n")
    override fun onGetCount(count: Long) {
        textView_getVerifyCode.text = "重新获取(${count}s)"
    }

    /**
     * Restores the button's original label once counting stops.
     */
    override fun onCountDownFinished() {
        textView_getVerifyCode.text = "获取验证码"
    }

    /**
     * Saves the token and mobile on a new DriverInfo, then opens MainActivity. finish() removes
     * this screen, so Back does not return to login.
     */
    override fun onLoginSuccess(token: String, mobile: String) {
        val driverInfo = DriverInfo(this@LoginActivity)
        driverInfo.token = token
        driverInfo.mobile = mobile
        AppUtil.showToast(this@LoginActivity, "登录成功！")
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Shows the presenter's failure message as is; the entered fields are left untouched, so the
     * user can retry.
     */
    override fun onLoginFailed(message: String) {
        AppUtil.showToast(this@LoginActivity, message)
    }

    /**
     * Each id must exist in activity_login; a missing id makes findViewById return null, which
     * fails on assignment to these non-null fields.
     */
    private fun initViews() {
        textView_title = findViewById(R.id.textView_title)
        editText_mobile = findViewById(R.id.editText_mobile)
        imageView_clear = findViewById(R.id.imageView_clear)
        relativeLayout_verifyCodeLogin = findViewById(R.id.relativeLayout_verifyCodeLogin)
        editText_verifyCode = findViewById(R.id.editText_verifyCode)
        textView_getVerifyCode = findViewById(R.id.textView_getVerifyCode)
        relativeLayout_passwdLogin = findViewById(R.id.relativeLayout_passwdLogin)
        editText_password = findViewById(R.id.editText_password)
        textView_forgetPassword = findViewById(R.id.textView_forgetPassword)
        textView_switchLoginMode = findViewById(R.id.textView_switchLoginMode)
        textView_login = findViewById(R.id.textView_login)
    }

    /**
     * Detaches all three presenters and closes any relogin dialog, so that neither is left
     * referring to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        verifyCodePresenter.detachView()
        countDownPresenter.detachView()
        loginPresenter.detachView()
        showMessageDialog?.dismiss()
    }
}
