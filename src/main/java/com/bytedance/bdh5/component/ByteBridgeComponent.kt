/*
 * Registers bridge modules with JsBridge per WebView container, and removes them all when the
 * container is destroyed.
 */
package com.bytedance.bdh5.component

import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.webx.core.webview.WebViewContainer

internal class ByteBridgeComponent : AbsComponent() {
    fun registerBridgeModule(jsbModule: Any, webViewContainer: WebViewContainer) {
        JsBridge.registerModule(jsbModule, webViewContainer)
    }

    fun unregisterBridgeModule(webViewContainer: WebViewContainer) {
        JsBridge.unregisterModules(webViewContainer)
    }
}
