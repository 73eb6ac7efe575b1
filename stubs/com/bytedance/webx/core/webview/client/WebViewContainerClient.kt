/*
 * Stand-in for WebX's container client: a WebViewClient whose calls go through the listeners
 * registered on it, the last falling to WebViewClient's own answer.
 */
package com.bytedance.webx.core.webview.client

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.webx.AbsExtension
import com.bytedance.webx.IExtendable
import com.bytedance.webx.ListenerChain

class WebViewContainerClient : WebViewClient(), IExtendable {
    override val listenerChain = ListenerChain()

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        listenerChain.dispatch("shouldOverrideUrlLoading", { it: ListenerStub -> it.shouldOverrideUrlLoading(view, request) }) {
            super.shouldOverrideUrlLoading(view, request)
        }

    @Deprecated("Deprecated in WebViewClient")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        listenerChain.dispatch("shouldOverrideUrlLoading", { it: ListenerStub -> it.shouldOverrideUrlLoading(view, url) }) {
            super.shouldOverrideUrlLoading(view, url)
        }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        listenerChain.dispatch("shouldInterceptRequest", { it: ListenerStub -> it.shouldInterceptRequest(view, request) }) {
            super.shouldInterceptRequest(view, request)
        }

    abstract class ListenerStub {
        abstract fun getExtension(): AbsExtension<*>

        private val client get() = getExtension().extendable as WebViewContainerClient

        open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            client.shouldOverrideUrlLoading(view, request)

        open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            @Suppress("DEPRECATION") client.shouldOverrideUrlLoading(view, url)

        open fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
            client.shouldInterceptRequest(view, request)
    }
}
