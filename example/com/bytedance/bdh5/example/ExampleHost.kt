/*
 * The host's part that neither OneKit nor a WebView engine plays here: a OneKit container that
 * creates the components of a registrar, and what the engine would send to a container.
 */
package com.bytedance.bdh5.example

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.webx.core.webview.WebViewContainer
import com.volcengine.onekit.component.ComponentContainer
import com.volcengine.onekit.component.ComponentRegistrar
import com.volcengine.onekit.service.AppInfo
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File

class OneKitHost(private val context: Context, private val appInfo: AppInfo) : ComponentContainer {
    override fun <T> get(type: Class<T>): T? = when (type) {
        Context::class.java -> type.cast(context)
        AppInfo::class.java -> type.cast(appInfo)
        else -> null
    }

    fun create(registrar: ComponentRegistrar) = registrar.getComponents().map { it.factory.create(this) }
}

fun bridgeMessage(func: String, params: JSONObject, callbackId: String): String =
    JSONObject().put("func", func).put("params", params).put("callbackId", callbackId).toString()

/** The bridge URL that carries a message, as a page navigates to it. */
fun bridgeUrl(message: String) = "bytebridge://call?message=${Uri.encode(message)}"

/** Sends a message through the JavaScript interface and returns the script that answered it. */
fun callThroughInterface(container: WebViewContainer, message: String): String? {
    (shadowOf(container).getJavascriptInterface(JsBridge.INTERFACE_NAME) as JsBridge.JavaScriptInterface).call(message)
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(container).lastEvaluatedJavascript
}

/** Sends a message in a bridge URL and returns whether the URL was consumed. */
fun callThroughUrl(container: WebViewContainer, message: String): Boolean {
    @Suppress("DEPRECATION")
    val consumed = container.extendableWebViewClient.shouldOverrideUrlLoading(container, bridgeUrl(message))
    shadowOf(Looper.getMainLooper()).idle()
    return consumed
}

fun pageRequest(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

fun awaitFile(file: File): File {
    val deadline = System.currentTimeMillis() + 10_000
    while (!file.isFile && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
    }
    return file
}
