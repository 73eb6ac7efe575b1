/*
 * Logging contract with a debug switch and debug, warning and error levels.
 */
package com.bytedance.bdh5

interface ILogger {

    fun enableDebug()

    fun d(tag: String, msg: String)

    fun w(tag: String, msg: String)

    fun e(tag: String, errorMsg: String)

    fun e(tag: String, errorMsg: String, throwable: Throwable)
}
