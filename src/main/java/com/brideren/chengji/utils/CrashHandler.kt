/*
 * Collects the stack trace of an uncaught exception into a string and passes it to one registered
 * listener. openCrashCollector must be called first, because it stores the listener and installs
 * this object as the default handler for all threads.
 */
package com.brideren.chengji.utils

import java.io.PrintWriter
import java.io.StringWriter

/**
 * UncaughtException处理类，当程序发生Uncaught异常的时候.
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    interface OnCrashedListener {
        fun onCreshed(message: String)
    }

    private var onCrashedListener: OnCrashedListener? = null

    fun openCrashCollector(onCrashedListener: OnCrashedListener) {
        this.onCrashedListener = onCrashedListener
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 收集异常及其所有cause的堆栈信息，交给监听器处理.
     */
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        if (onCrashedListener == null) return
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex?.printStackTrace(printWriter)
        // After the top exception, each nested cause is printed in turn, from the outermost
        // inward.
        var cause: Throwable? = ex?.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        onCrashedListener?.onCreshed(writer.toString())
    }

}
