/*
 * The app's part: an Activity that obtains a container, registers a module with one bridge call,
 * loads a page under the offline prefix and lets BDH5 go of the container when destroyed.
 */
package com.bytedance.bdh5.example

import android.app.Activity
import android.os.Bundle
import com.bytedance.bdh5.BDH5
import com.bytedance.webx.core.webview.WebViewContainer
import org.json.JSONObject

class ExampleActivity : Activity() {
    lateinit var container: WebViewContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = BDH5.obtainWebViewContainer(this)!!
        BDH5.registerBridgeModule(GreetingModule(), container)
        setContentView(container)
        container.loadUrl(PAGE_URL)
    }

    override fun onDestroy() {
        BDH5.onWebViewDestroy(container)
        super.onDestroy()
    }

    class GreetingModule {
        fun greet(params: JSONObject) = "Hello, ${params.optString("name")}"
    }

    companion object {
        const val PAGE_URL = "https://h5.example.com/offline/home/index.html"
    }
}
