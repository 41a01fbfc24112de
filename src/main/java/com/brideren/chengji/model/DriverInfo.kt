/*
 * Stores the driver's token and bound mobile number in a private SharedPreferences file. Each
 * property get reads the file directly, and each set writes asynchronously through apply().
 */
package com.brideren.chengji.model

import android.content.Context
import android.content.SharedPreferences

/**
 * 描述：司机信息
 */
class DriverInfo(context: Context) {
    private val sp: SharedPreferences = context.getSharedPreferences("com.brideren.chengji.driverInfo", Context.MODE_PRIVATE)

    //司机token和绑定的手机号
    var mobile: String
        get() = sp.getString("mobile", "")
        set(mobile) {
            val editor = sp.edit()
            editor.putString("mobile", mobile)
            editor.apply()
        }

    var token: String
        get() = sp.getString("token", "")
        set(token) {
            val editor = sp.edit()
            editor.putString("token", token)
            editor.apply()
        }

    /**
     * Overwrites both keys with empty strings in one apply(), so reads then return the same value
     * as a store that never held them.
     */
    fun clear() {
        val editor = sp.edit()
        editor.putString("token", "")
        editor.putString("mobile", "")
        editor.apply()
    }
}
