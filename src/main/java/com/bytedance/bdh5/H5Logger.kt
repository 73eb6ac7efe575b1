/*
 * Acts as a process-wide logger that forwards every call to a private implementation. That
 * implementation drops all output until enableDebug is called. Once enabled, it stays on, since
 * nothing resets the flag.
 */
package com.bytedance.bdh5

import android.util.Log

import com.bytedance.bdh5.utils.getStacktrace

object H5Logger : ILogger {

    private val loggerImpl: ILogger = LoggerImpl()

    override fun enableDebug() = loggerImpl.enableDebug()

    override fun d(tag: String, msg: String) = loggerImpl.d(tag, msg)

    override fun w(tag: String, msg: String) = loggerImpl.w(tag, msg)

    override fun e(tag: String, errorMsg: String) = loggerImpl.e(tag, errorMsg)

    override fun e(tag: String, errorMsg: String, throwable: Throwable) =
        loggerImpl.e(tag, errorMsg, throwable)

    private class LoggerImpl : ILogger {

        // This flag gates all four levels; it starts false, so nothing is written by default.
        private var enableDebug = false

        override fun enableDebug() {
            enableDebug = true
        }

        override fun d(tag: String, msg: String) {
            if (enableDebug) {
                Log.d(tag, msg)
            }
        }

        override fun w(tag: String, msg: String) {
            if (enableDebug) {
                Log.w(tag, msg)
            }
        }

        override fun e(tag: String, errorMsg: String) {
            if (enableDebug) {
                Log.e(tag, errorMsg)
            }
        }

        override fun e(tag: String, errorMsg: String, throwable: Throwable) {
            if (enableDebug) {
                // The throwable is not passed to Log.e; its stack trace string is folded into a
                // single message.
                Log.e(tag, "errorMsg -> $errorMsg, stacktrace -> ${throwable.getStacktrace()}")
            }
        }
    }
}
