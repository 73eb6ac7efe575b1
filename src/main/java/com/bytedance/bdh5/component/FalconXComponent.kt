/*
 * Serves offline resources to the page: a request whose URL one of the prefix patterns matches at
 * its start gets the cached file that the rest of its path names under
 * <cache root>/<access key>/ (first segment = group). Other requests, and files not cached, get
 * null, so the WebView loads them from the network.
 */
package com.bytedance.bdh5.component

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.bdh5.BDH5Context
import com.bytedance.bdh5.config.BDH5Config
import com.bytedance.webx.AbsExtension
import com.bytedance.webx.IExtension.IContainerExtension
import com.bytedance.webx.core.webview.WebViewContainer
import com.bytedance.webx.core.webview.client.WebViewContainerClient
import java.io.File
import java.net.URLConnection
import java.util.regex.Pattern

internal class FalconXComponent : AbsComponent() {
    private lateinit var offlineResourcesDir: File
    private var urlPrefixes: List<Pattern> = emptyList()

    override fun initialize(config: BDH5Config, context: BDH5Context) {
        offlineResourcesDir = File(context.getCachedResourcesRootDir(config.application), config.offlineResourceAccessKey)
        urlPrefixes = config.offlineResourceUrlPrefixes
    }

    fun shouldInterceptRequest(url: String): WebResourceResponse? {
        val matcher = urlPrefixes.map { it.matcher(url) }.firstOrNull { it.lookingAt() } ?: return null
        val file = File(offlineResourcesDir, url.substring(matcher.end()).substringBefore('?').substringBefore('#'))
        if (!file.isFile) {
            return null
        }
        val mimeType = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        return WebResourceResponse(mimeType, "UTF-8", file.inputStream())
    }

    // Bound to each container; it binds the client extension that answers shouldInterceptRequest.
    inner class FalconXExtension : AbsExtension<WebViewContainer>(), IContainerExtension {
        override fun onCreateExtendable(createHelper: CreateHelper?) {
            createHelper!!.bindExtension(extendable.extendableWebViewClient, ClientExtension())
        }
    }

    private inner class ClientExtension : AbsExtension<WebViewContainerClient>(), IContainerExtension {
        private val listener = object : WebViewContainerClient.ListenerStub() {
            override fun getExtension(): AbsExtension<*> = this@ClientExtension

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return request?.url?.let { shouldInterceptRequest(it.toString()) }
                    ?: super.shouldInterceptRequest(view, request)
            }
        }

        override fun onCreateExtendable(createHelper: CreateHelper?) {
            register("shouldInterceptRequest", listener)
        }
    }
}
