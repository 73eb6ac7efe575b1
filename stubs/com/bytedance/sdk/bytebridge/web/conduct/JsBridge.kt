/*
 * Stand-in for ByteBridge's JsBridge. A page sends a bridge message, JSON with the function's name
 * (func), its params object and a callback id (callbackId), through the JavaScript interface or
 * in a bytebridge:// URL (its message parameter). On the WebView's thread, the message runs the
 * public method of that name of the modules registered for the WebView, and the answer goes back
 * through JsBridge.callback(...) in evaluateJavascript.
 */
package com.bytedance.sdk.bytebridge.web.conduct

import android.net.Uri
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

object JsBridge {
    const val INTERFACE_NAME = "JsBridge"
    private const val SCHEME = "bytebridge"
    private val modules = HashMap<WebView, MutableList<Any>>()

    fun delegateJavaScriptInterface(webView: WebView) {
        webView.addJavascriptInterface(JavaScriptInterface(webView), INTERFACE_NAME)
    }

    fun canHandleUrl(url: String): Boolean = Uri.parse(url).scheme == SCHEME

    fun delegateMessage(webView: WebView, url: String) {
        handleMessage(webView, Uri.parse(url).getQueryParameter("message") ?: "{}")
    }

    @Synchronized
    fun registerModule(module: Any, webView: WebView) {
        modules.getOrPut(webView) { ArrayList() }.add(module)
    }

    @Synchronized
    fun unregisterModules(webView: WebView) {
        modules.remove(webView)
    }

    @Synchronized
    private fun findMethod(webView: WebView, func: String) = modules[webView].orEmpty().firstNotNullOfOrNull { module ->
        module.javaClass.methods.firstOrNull { it.name == func && it.parameterCount == 1 }?.let { module to it }
    }

    private fun handleMessage(webView: WebView, message: String) {
        Handler(webView.context.mainLooper).post {
            val json = JSONObject(message)
            val func = json.optString("func")
            val answer = JSONObject().put("callbackId", json.optString("callbackId"))
            val found = findMethod(webView, func)
            if (found == null) {
                answer.put("code", 0).put("msg", "function not found: $func")
            } else {
                val (module, method) = found
                answer.put("code", 1).put("data", method.invoke(module, json.optJSONObject("params") ?: JSONObject()))
            }
            webView.evaluateJavascript("JsBridge.callback($answer)", null)
        }
    }

    class JavaScriptInterface(private val webView: WebView) {
        @JavascriptInterface
        fun call(message: String) = handleMessage(webView, message)
    }
}
