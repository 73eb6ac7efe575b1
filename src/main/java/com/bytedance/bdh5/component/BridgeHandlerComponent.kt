/*
 * Binds the SDK's built-in bridge handler to each container obtained: its close call finishes the
 * activity that the container was obtained for.
 */
package com.bytedance.bdh5.component

import android.app.Activity
import com.bytedance.bdh5.BDH5Context
import com.bytedance.webx.core.webview.WebViewContainer
import org.json.JSONObject

internal class BridgeHandlerComponent : AbsComponent() {
    fun bind(activity: Activity, webViewContainer: WebViewContainer, context: BDH5Context) {
        context.getComponent(ByteBridgeComponent::class.java)!!
            .registerBridgeModule(BridgeHandler(activity), webViewContainer)
    }

    class BridgeHandler(private val activity: Activity) {
        fun close(params: JSONObject) {
            activity.finish()
        }
    }
}
