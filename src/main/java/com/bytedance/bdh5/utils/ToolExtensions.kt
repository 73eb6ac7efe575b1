/*
 * Renders a Throwable's printed stack trace into a String through a PrintWriter wrapping a
 * StringWriter.
 */
package com.bytedance.bdh5.utils

import java.io.PrintWriter
import java.io.StringWriter

/**
 * <p>
 * 获取异常栈
 */
fun Throwable.getStacktrace(): String {
    val stringWriter = StringWriter()
    val printWriter = PrintWriter(stringWriter)
    this.printStackTrace(printWriter)
    return stringWriter.toString()
}
