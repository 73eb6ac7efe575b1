/*
 * Serves as the single public entry point of the SDK. A one-kit builder must first be stored
 * through initializeWithOneKit, and only then can initialize build the shared BDH5Context once.
 * After a successful initialize, each public call hands off to that context. Before that, those
 * calls do nothing, and obtainWebViewContainer returns null.
 */
package com.bytedance.bdh5

import android.app.Activity

import com.bytedance.bdh5.config.BDH5Config
import com.bytedance.webx.core.webview.WebViewContainer

object BDH5 {
    private const val TAG = "BDH5"
    private val bdH5Context = BDH5Context()

    private var initialized = false

    private var oneKitConfigBuilder: BDH5Config.OneKitBuilder? = null

    @Synchronized
    fun initialize(configBuilder: BDH5Config.Builder) {
        // A repeated call only logs a warning, and @Synchronized keeps two threads from both
        // getting past this check.
        if (initialized) {
            H5Logger.w(TAG, "Failed to initialize BDH5 SDK, already initialized")
            return
        }
        val oneKitConfigBuilder = oneKitConfigBuilder
        if (oneKitConfigBuilder != null) {
            try {
                bdH5Context.initialize(oneKitConfigBuilder, configBuilder)
            } catch (throwable: Throwable) {
                // With debug on, the failure is rethrown; otherwise it is logged and initialized
                // stays false, so a later call can try again.
                if (configBuilder.enableDebug) {
                    throw throwable
                } else {
                    H5Logger.e(TAG, "Failed to initialize BDH5 SDK", throwable)
                    return
                }
            }
        } else {
            // This throws whatever the debug flag is, so initializeWithOneKit must run before
            // initialize.
            throw IllegalStateException("Failed to initialize BDH5 SDK, one kit was not initialized")
        }
        // This is set only after the context finished without throwing.
        initialized = true
    }

    /**
     * This is not synchronized, and a builder stored after a successful initialize has no effect.
     */
    internal fun initializeWithOneKit(configBuilder: BDH5Config.OneKitBuilder) {
        oneKitConfigBuilder = configBuilder
    }

    fun obtainWebViewContainer(activity: Activity): WebViewContainer? {
        return if (initialized) bdH5Context.obtainWebViewContainer(activity) else null
    }

    fun updateOfflineResources(group: String) {
        if (initialized) {
            bdH5Context.updateOfflineResources(group)
        }
    }

    fun registerBridgeModule(jsbModule: Any, webViewContainer: WebViewContainer) {
        if (initialized) {
            bdH5Context.registerBridgeModule(jsbModule, webViewContainer)
        }
    }

    fun onWebViewDestroy(webViewContainer: WebViewContainer) {
        if (initialized) {
            bdH5Context.onWebViewDestroy(webViewContainer)
        }
    }
}
