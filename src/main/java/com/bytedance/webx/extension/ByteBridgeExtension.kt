/*
 * Hooks the WebView manager so that the containers it creates get the JsBridge JavaScript
 * interface attached. When the extendable is created, one listener is registered for both
 * createContainer and newContainer. Each override first calls the default implementation through
 * super, then passes the resulting container to JsBridge.delegateJavaScriptInterface and returns
 * it.
 */
package com.bytedance.webx.extension

import android.content.Context
import android.webkit.WebView
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.webx.AbsExtension
import com.bytedance.webx.ContainerConfig
import com.bytedance.webx.IContainer
import com.bytedance.webx.IExtension.IManagerExtension
import com.bytedance.webx.core.webview.WebViewContainer
import com.bytedance.webx.core.webview.WebviewManager

class ByteBridgeExtension : AbsExtension<WebviewManager>(), IManagerExtension {

    companion object {
        private const val EXTENSION_NAME = "ByteBridgeExtension"
    }

    init {
        this.initMatchable(EXTENSION_NAME)
    }

    // Injects the JsBridge interface into every WebView container the manager creates
    private val listener = object : WebviewManager.ListenerStub() {
        override fun getExtension(): AbsExtension<*> {
            return this@ByteBridgeExtension
        }

        // These two overloads return WebViewContainer, so the bridge is attached with no type
        // check.
        override fun createContainer(context: Context?): WebViewContainer {
            return super.createContainer(context).apply { JsBridge.delegateJavaScriptInterface(this) }
        }

        override fun createContainer(context: Context?, containerConfig: ContainerConfig?): WebViewContainer {
            return super.createContainer(context, containerConfig).apply { JsBridge.delegateJavaScriptInterface(this) }
        }

        // Generic overloads may yield any IContainer, so the bridge is attached only when the
        // result is a WebView; other containers pass through unchanged.
        override fun <T : IContainer?> createContainer(context: Context?, containerClazz: Class<T>?): T {
            return super.createContainer(context, containerClazz).also {
                if (it is WebView) {
                    JsBridge.delegateJavaScriptInterface(it)
                }
            }
        }

        override fun <T : IContainer?> newContainer(context: Context?, containerClazz: Class<T>?): T {
            return super.newContainer(context, containerClazz).also {
                if (it is WebView) {
                    JsBridge.delegateJavaScriptInterface(it)
                }
            }
        }
    }

    override fun onCreateExtendable(createHelper: CreateHelper?) {
        // Both method names go to the same listener with the same value 9000, so calls to either
        // reach the overrides above.
        register("createContainer", listener, 9000)
        register("newContainer", listener, 9000)
    }
}
