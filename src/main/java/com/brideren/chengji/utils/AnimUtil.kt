package com.brideren.chengji.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object AnimUtil {

    /**
     * 淡入显示
     * The view is made visible first and then faded in. A view animation is used, so the view's
     * own alpha stays 1 and a later plain visibility change shows it fully.
     */
    fun show(view: View, ms: Long) {
        view.visibility = View.VISIBLE
        val animation = AlphaAnimation(0F, 1F)
        animation.duration = ms
        view.startAnimation(animation)
    }

    /**
     * 淡出隐藏
     * GONE is set when the fade ends. A show() started before then replaces this animation, and
     * the replaced one never reports its end, so the view stays visible.
     */
    fun hide(view: View, ms: Long) {
        val animation = AlphaAnimation(1F, 0F)
        animation.duration = ms
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        view.startAnimation(animation)
    }

    /**
     * 高度变化动画，单位为px
     */
    fun changeHeight(view: View, fromPx: Int, toPx: Int, ms: Long) {
        val animator = ValueAnimator.ofInt(fromPx, toPx)
        animator.duration = ms
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        animator.start()
    }

    /**
     * 绕中心旋转，一圈 ms 毫秒，直到 clearAnimation()
     */
    fun centerRotate(view: View, ms: Long) {
        val animation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        animation.duration = ms
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
        view.startAnimation(animation)
    }
}
