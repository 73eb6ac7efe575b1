/*
 * Makes the WebView manager on initialize, with the JsBridge interface on each container it
 * creates, bridge URLs routed and offline resources served, and obtains containers through it.
 */
package com.bytedance.bdh5.component

import android.app.Activity
import com.bytedance.bdh5.BDH5Context
import com.bytedance.bdh5.config.BDH5Config
import com.bytedance.webx.AbsExtension
import com.bytedance.webx.core.webview.WebViewContainer
import com.bytedance.webx.core.webview.WebviewManager
import com.bytedance.webx.extension.ByteBridgeExtension
import com.bytedance.webx.extension.ByteBridgeSchemaExtension

internal class WebXComponent : AbsComponent() {
    private lateinit var webviewManager: WebviewManager

    override fun initialize(config: BDH5Config, context: BDH5Context) {
        val falconXComponent = context.getComponent(FalconXComponent::class.java)!!
        webviewManager = WebviewManager().apply {
            AbsExtension.CreateHelper().bindExtension(this, ByteBridgeExtension())
            addContainerExtension { ByteBridgeSchemaExtension() }
            addContainerExtension { falconXComponent.FalconXExtension() }
        }
    }

    fun obtainWebViewContainer(activity: Activity): WebViewContainer {
        return webviewManager.createContainer(activity)
    }
}
