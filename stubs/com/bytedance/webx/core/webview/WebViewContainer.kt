/*
 * Stand-in for WebX's container: a WebView whose client is an extendable WebViewContainerClient.
 */
package com.bytedance.webx.core.webview

import android.content.Context
import android.webkit.WebView
import com.bytedance.webx.IContainer
import com.bytedance.webx.IExtendable
import com.bytedance.webx.ListenerChain
import com.bytedance.webx.core.webview.client.WebViewContainerClient

class WebViewContainer(context: Context) : WebView(context), IContainer, IExtendable {
    override val listenerChain = ListenerChain()
    val extendableWebViewClient = WebViewContainerClient()

    init {
        webViewClient = extendableWebViewClient
    }
}
