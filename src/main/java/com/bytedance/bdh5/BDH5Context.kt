/*
 * Owns one instance of each of five components and merges the two builders into one config. It
 * then initializes every component in creation order. After that, it routes container,
 * offline-resource and bridge calls to the component that handles them.
 */
package com.bytedance.bdh5

import android.app.Activity
import android.content.Context

import com.bytedance.bdh5.component.AbsComponent
import com.bytedance.bdh5.component.BridgeHandlerComponent
import com.bytedance.bdh5.component.ByteBridgeComponent
import com.bytedance.bdh5.component.FalconXComponent
import com.bytedance.bdh5.component.GeckoXComponents
import com.bytedance.bdh5.component.WebXComponent
import com.bytedance.bdh5.config.BDH5Config
import com.bytedance.webx.core.webview.WebViewContainer

import java.io.File

internal class BDH5Context {
    private lateinit var config: BDH5Config

    // Components
    private val components: MutableMap<Class<*>, AbsComponent> = LinkedHashMap()
    /**
     * The components map must be declared above these properties because initializers run
     * top-down; insertion order into the LinkedHashMap fixes the order initialize visits them:
     * ByteBridge, FalconX, GeckoX, WebX, BridgeHandler.
     */
    private val byteBridgeComponent = createComponent(
        ByteBridgeComponent::class.java
    )
    private val falconXComponent = createComponent(FalconXComponent::class.java)
    private val geckoXComponent = createComponent(GeckoXComponents::class.java)
    private val webXComponent = createComponent(WebXComponent::class.java)
    private val bridgeHandlerComponent = createComponent(BridgeHandlerComponent::class.java)

    private fun <C : AbsComponent> createComponent(clazz: Class<C>): C {
        // This needs an accessible no-argument constructor; any reflection exception escapes while
        // this context is being constructed.
        val component = clazz.newInstance()
        components[clazz] = component
        return component
    }

    internal fun <C : AbsComponent> getComponent(clazz: Class<C>): C? {
        // The lookup uses the exact class as key, so asking for a supertype or an unregistered
        // class yields null.
        return components[clazz] as C?
    }

    internal fun getCachedResourcesRootDir(context: Context): File {
        // For example, this gives <filesDir>/h5-cached-offline.
        return File(context.filesDir, OFFLINE_RESOURCES_CACHED_ROOT_DIR_NAME)
    }

    internal fun updateOfflineResources(group: String) {
        geckoXComponent.updateOfflineResources(group)
    }
    //将各个模块的不同配置统一
    internal fun initialize(oneKitConfigBuilder: BDH5Config.OneKitBuilder, configBuilder: BDH5Config.Builder) {
        // This context is passed to each component so they can reach sibling components through
        // getComponent.
        config = configBuilder.build(oneKitConfigBuilder)
        if (config.enableDebug) {
            H5Logger.enableDebug()
        }
        for (component in components.values) {
            component.initialize(config, this)
        }
    }

    //获取 WebView 容器
    internal fun obtainWebViewContainer(activity: Activity): WebViewContainer {
        val webViewContainer = webXComponent.obtainWebViewContainer(activity)
        // The container is bound to the bridge handler on every obtain, after WebX creates it.
        bridgeHandlerComponent.bind(activity, webViewContainer, this)
        return webViewContainer
    }

    //给 WebView 容器注册桥组件
    internal fun registerBridgeModule(jsbModule: Any, webViewContainer: WebViewContainer) {
        byteBridgeComponent.registerBridgeModule(jsbModule, webViewContainer)
    }

    //移除桥的组件
    fun onWebViewDestroy(webViewContainer: WebViewContainer) {
        byteBridgeComponent.unregisterBridgeModule(webViewContainer)
    }
}
