/*
 * Routes bridge messages carried in page navigations to JsBridge. The outer extension, bound to a
 * WebViewContainer, does no URL handling itself. When created, it binds an inner extension to the
 * container's extendable WebViewClient. That inner extension registers a shouldOverrideUrlLoading
 * listener, which hands any URL accepted by JsBridge.canHandleUrl to JsBridge.delegateMessage.
 */
package com.bytedance.webx.extension

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.webx.AbsExtension
import com.bytedance.webx.IExtension.IContainerExtension
import com.bytedance.webx.core.webview.WebViewContainer
import com.bytedance.webx.core.webview.client.WebViewContainerClient

class ByteBridgeSchemaExtension : AbsExtension<WebViewContainer>(), IContainerExtension {

    companion object {
        private const val NAME = "ByteBridgeSchemaExtension"
    }

    private val realExtension = RealByteBridgeSchemaExtension()

    init {
        this.initMatchable(NAME)
    }

    private class RealByteBridgeSchemaExtension : AbsExtension<WebViewContainerClient>(), IContainerExtension {
        private val listener = object : WebViewContainerClient.ListenerStub() {
            override fun getExtension(): AbsExtension<*> {
                return this@RealByteBridgeSchemaExtension
            }

            // Like the String overload, this one consumes a bridge URL.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.url?.toString()?.let {
                    if (JsBridge.canHandleUrl(it)) {
                        // view!! throws if a bridge URL arrives with a null view.
                        JsBridge.delegateMessage(view!!, it)
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    if (JsBridge.canHandleUrl(it)) {
                        JsBridge.delegateMessage(view!!, it)
                        // Returning true keeps the WebView from loading the bridge URL itself.
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

        }

        override fun onCreateExtendable(createHelper: CreateHelper?) {
            this.register("shouldOverrideUrlLoading", listener)
        }
    }

    override fun onCreateExtendable(createHelper: CreateHelper?) {
        // createHelper!! throws if no helper is passed.
        createHelper!!.bindExtension(extendable.extendableWebViewClient, realExtension)
    }
}
