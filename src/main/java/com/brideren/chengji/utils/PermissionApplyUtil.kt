package com.brideren.chengji.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Requests the listed runtime permissions that are not granted yet. The activity must forward its
 * onRequestPermissionsResult here, and call destroy() when it is destroyed.
 */
class PermissionApplyUtil(private var activity: Activity?, private val permissionList: ArrayList<PermissionData>) {

    private var onPermissionRequestResultListener: OnPermissionRequestResultListener? = null

    fun setOnPermissionRequestResultListener(listener: OnPermissionRequestResultListener) {
        onPermissionRequestResultListener = listener
    }

    /**
     * When every permission is already granted the listener answers at once, without a request.
     */
    fun apply() {
        val activity = activity ?: return
        val missing = permissionList.filter {
            ContextCompat.checkSelfPermission(activity, it.permission) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onPermissionRequestResultListener?.permissionRequestResult(true)
        } else {
            ActivityCompat.requestPermissions(activity, missing.map { it.permission }.toTypedArray(), REQUEST_CODE)
        }
    }

    /**
     * An interrupted request comes back with empty results and counts as refused.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val activity = activity ?: return
        if (requestCode != REQUEST_CODE) {
            return
        }
        val refusedNames = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            .mapNotNull { permission -> permissionList.find { it.permission == permission }?.name }
        if (refusedNames.isNotEmpty()) {
            AppUtil.showToast(activity, "未获得" + refusedNames.joinToString("、") + "权限，请在设置中开启！")
        }
        onPermissionRequestResultListener?.permissionRequestResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    /**
     * 释放Activity
     */
    fun destroy() {
        activity = null
        onPermissionRequestResultListener = null
    }

    // permission 为系统权限名，name 为提示用户时的中文名，如“定位”
    class PermissionData(val permission: String, val name: String)

    interface OnPermissionRequestResultListener {
        fun permissionRequestResult(allGranted: Boolean)
    }

    companion object {
        private const val REQUEST_CODE = 1001
    }
}
