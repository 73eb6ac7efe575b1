/*
 * Starts the example under Robolectric: OneKit creates BDH5, the app initializes it and updates
 * the offline group served by the server stand-in over example/offline, and an Activity uses a
 * container while this runner plays the WebView engine, printing what comes back at each step.
 * Run it with: mvn -B test -Dtest=ExampleRun
 */
package com.bytedance.bdh5.example

import com.bytedance.bdh5.BDH5
import com.bytedance.bdh5.config.BDH5Config
import com.bytedance.bdh5.onekit.BDH5ComponentRegistrar
import com.bytedance.geckox.server.OfflineResourceServer
import com.volcengine.onekit.service.AppInfo
import com.volcengine.onekit.service.Region
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.regex.Pattern

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        // Running the registrar's component factories against this host, which answers only
        // Context and AppInfo, must come before BDH5.initialize, which the tests show throws
        // IllegalStateException when this step is missing.
        OneKitHost(application, AppInfo("1.0.0", Region("cn"))).create(BDH5ComponentRegistrar())
        // Port 0 lets the system choose a free port on the loopback address, and server.host
        // reports the one chosen.
        val server = OfflineResourceServer(File("example/offline")).start()
        try {
            BDH5.initialize(
                BDH5Config.Builder()
                    .setAppId("example")
                    .enableDebug()
                    .setOfflineResourceServiceHost(server.host)
                    .setOfflineResourceAccessKey("example-key")
                    .setOfflineResourceUrlPrefixes(listOf(Pattern.compile("https://h5\\.example\\.com/offline/")))
            )
            // The update only queues the download on a background thread. awaitFile polls for up
            // to 10 seconds and returns the file either way, so a failed download lets the run go
            // on, and the page line then prints null.
            BDH5.updateOfflineResources("home")
            awaitFile(File(application.filesDir, "h5-cached-offline/example-key/home/app.js"))
        } finally {
            // The server is stopped only after the wait, because the download reads from it.
            // Serving pages later reads only the cache.
            server.stop()
        }

        // setup() runs onCreate, which obtains the container, registers GreetingModule and loads
        // PAGE_URL.
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val activity = controller.get()
        val client = activity.container.extendableWebViewClient
        val page = client.shouldInterceptRequest(activity.container, pageRequest(ExampleActivity.PAGE_URL))
        println("Page ${ExampleActivity.PAGE_URL}: ${page?.mimeType} ${page?.data?.reader()?.readText()}")

        val greeting = bridgeMessage("greet", JSONObject().put("name", "JavaScript interface"), "1")
        // The answer has the form JsBridge.callback({"callbackId":"1","code":1,"data":"Hello,
        // JavaScript interface"}).
        println("Bridge call through the interface answered: ${callThroughInterface(activity.container, greeting)}")
        val urlGreeting = bridgeMessage("greet", JSONObject().put("name", "bridge URL"), "2")
        val consumed = callThroughUrl(activity.container, urlGreeting)
        println("Bridge URL consumed: $consumed, answered: ${shadowOf(activity.container).lastEvaluatedJavascript}")

        // No module was registered for close. BridgeHandlerComponent binds its handler to each
        // container obtained, and that handler finishes the activity.
        callThroughInterface(activity.container, bridgeMessage("close", JSONObject(), "3"))
        println("After close, the activity is finishing: ${activity.isFinishing}")
        controller.pause().stop().destroy()
        // onWebViewDestroy removed the container's modules, so the same greet message now answers
        // with code 0.
        println("After destroy: ${callThroughInterface(activity.container, greeting)}")
    }
}
