/*
 * Tests what BDH5 does as OneKit and an app join it: initialize, containers with the bridge,
 * the close call, and offline resources; then the config rules they rest on.
 */
package com.bytedance.bdh5

import android.app.Activity
import com.bytedance.bdh5.config.BDH5Config
import com.bytedance.bdh5.example.OneKitHost
import com.bytedance.bdh5.example.awaitFile
import com.bytedance.bdh5.example.bridgeMessage
import com.bytedance.bdh5.example.bridgeUrl
import com.bytedance.bdh5.example.callThroughInterface
import com.bytedance.bdh5.example.callThroughUrl
import com.bytedance.bdh5.example.pageRequest
import com.bytedance.bdh5.onekit.BDH5ComponentRegistrar
import com.bytedance.geckox.server.OfflineResourceServer
import com.volcengine.onekit.service.AppInfo
import com.volcengine.onekit.service.Region
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.regex.Pattern

@RunWith(RobolectricTestRunner::class)
class BDH5Test {
    @get:Rule
    val folder = TemporaryFolder()
    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    // BDH5 and H5Logger are process-wide objects: each test starts them as new.
    @Before
    fun resetBDH5() {
        // BDH5 and H5Logger keep state in private fields across tests, so those fields are reset
        // by reflection.
        setField(BDH5, "initialized", false)
        setField(BDH5, "oneKitConfigBuilder", null)
        setField(getField(H5Logger, "loggerImpl"), "enableDebug", false)
        // The OneKit components are created again, so that initialize finds the OneKit config it
        // needs.
        OneKitHost(application, AppInfo("1.0", Region("cn"))).create(BDH5ComponentRegistrar())
    }

    @Test
    fun initializeNeedsOneKitRethrowsWithDebugRetriesWithoutAndWarnsWhenRepeated() {
        // With the OneKit config cleared, initialize throws IllegalStateException.
        setField(BDH5, "oneKitConfigBuilder", null)
        assertThrows(IllegalStateException::class.java) { BDH5.initialize(BDH5Config.Builder().setAppId("test")) }
        OneKitHost(application, AppInfo("1.0", Region("cn"))).create(BDH5ComponentRegistrar())
        // A missing app id is rethrown as IllegalArgumentException only when debug is on.
        assertThrows(IllegalArgumentException::class.java) { BDH5.initialize(BDH5Config.Builder().enableDebug()) }
        // Without debug, the same failure is not thrown and BDH5 stays uninitialized, so no
        // container is given.
        BDH5.initialize(BDH5Config.Builder())
        assertNull(BDH5.obtainWebViewContainer(activity))

        // A failed initialize does not count, so a later valid call still initializes.
        BDH5.initialize(BDH5Config.Builder().setAppId("test").enableDebug())
        assertNotNull(BDH5.obtainWebViewContainer(activity))
        // A repeated initialize only logs "already initialized" under tag BDH5.
        BDH5.initialize(BDH5Config.Builder().setAppId("test"))
        assertTrue(ShadowLog.getLogsForTag("BDH5").any { it.msg.contains("already initialized") })
    }

    @Test
    fun registeredModuleAnswersThroughInterfaceAndUrlUntilTheContainerIsDestroyed() {
        BDH5.initialize(BDH5Config.Builder().setAppId("test"))
        val container = BDH5.obtainWebViewContainer(activity)!!
        BDH5.registerBridgeModule(EchoModule(), container)
        val message = bridgeMessage("echo", JSONObject().put("text", "hi"), "7")
        // The expected text follows the order in which the bridge puts its keys. Code 1 means the
        // method was found, and data is echo's return value.
        assertEquals("JsBridge.callback({\"callbackId\":\"7\",\"code\":1,\"data\":\"hi\"})", callThroughInterface(container, message))
        assertTrue(callThroughUrl(container, bridgeMessage("echo", JSONObject().put("text", "url"), "8")))
        assertEquals("JsBridge.callback({\"callbackId\":\"8\",\"code\":1,\"data\":\"url\"})", shadowOf(container).lastEvaluatedJavascript)
        val requestUrl = bridgeUrl(bridgeMessage("echo", JSONObject().put("text", "request"), "9"))
        assertTrue(container.extendableWebViewClient.shouldOverrideUrlLoading(container, pageRequest(requestUrl)))

        BDH5.onWebViewDestroy(container)
        // After destroy the module is gone, so the same message answers with code 0.
        assertTrue(callThroughInterface(container, message)!!.contains("\"callbackId\":\"7\",\"code\":0"))
    }

    @Test
    fun closeFinishesTheActivityOfTheContainer() {
        BDH5.initialize(BDH5Config.Builder().setAppId("test"))
        callThroughInterface(BDH5.obtainWebViewContainer(activity)!!, bridgeMessage("close", JSONObject(), "1"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineGroupIsDownloadedAndServedUnderThePrefixOnly() {
        val groupDir = folder.newFolder("key", "home")
        File(groupDir, "index.html").writeText("<p>cached</p>")
        // The nested js/ path checks that entries inside subfolders unpack along with their
        // folders.
        File(groupDir, "js/app.js").apply { parentFile!!.mkdirs() }.writeText("run()")
        val server = OfflineResourceServer(folder.root).start()
        BDH5.initialize(
            BDH5Config.Builder().setAppId("test").enableDebug()
                .setOfflineResourceServiceHost(server.host)
                .setOfflineResourceAccessKey("key")
                .setOfflineResourceUrlPrefixes(listOf(Pattern.compile("https://h5\\.test/[a-z]+/")))
        )
        // "missing" is queued first on the single download thread, so its failure is logged before
        // home's files appear. That makes the log check at 506 reliable.
        BDH5.updateOfflineResources("missing")
        BDH5.updateOfflineResources("home")
        val cacheDir = File(application.filesDir, "h5-cached-offline/key")
        // Files are unpacked elsewhere and then moved in one rename. Once app.js is visible,
        // index.html is already there too.
        assertEquals("run()", awaitFile(File(cacheDir, "home/js/app.js")).readText())
        assertEquals("<p>cached</p>", File(cacheDir, "home/index.html").readText())
        server.stop()

        val client = BDH5.obtainWebViewContainer(activity)!!.extendableWebViewClient
        // The query ?v=2 is dropped before the file lookup. The MIME type text/html is guessed
        // from index.html.
        val page = client.shouldInterceptRequest(null, pageRequest("https://h5.test/offline/home/index.html?v=2"))!!
        assertEquals("text/html", page.mimeType)
        assertEquals("<p>cached</p>", page.data.reader().readText())
        // A URL that no prefix matches gets null.
        assertNull(client.shouldInterceptRequest(null, pageRequest("https://other.test/offline/home/index.html")))
        // A matching URL whose file is not cached also gets null.
        assertNull(client.shouldInterceptRequest(null, pageRequest("https://h5.test/offline/home/absent.html")))
        assertTrue(ShadowLog.getLogsForTag("GeckoXComponents").any { it.msg.contains("group missing") })
        // The failed download fails on opening the stream, so no folder for the group is left
        // behind.
        assertFalse(File(cacheDir, "missing").exists())
    }

    @Test
    fun configTakesUnsetValuesFromOneKitAndNeedsAnApplication() {
        val oneKit = BDH5Config.OneKitBuilder().setApplication(application).setAppId("kit").setAppVersion("1.0").setRegion("cn")
        // The own app id is kept, the unset app version comes from OneKit, and the empty region
        // falls back to OneKit's "cn".
        val config = BDH5Config.Builder().setAppId("own").setRegion("").build(oneKit)
        assertEquals(listOf("own", "1.0", "cn"), listOf(config.appId, config.appVersion, config.region))
        // A OneKit builder without an application makes build throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { BDH5Config.Builder().setAppId("own").build(BDH5Config.OneKitBuilder()) }
    }

    class EchoModule {
        fun echo(params: JSONObject) = params.getString("text")
    }

    /**
     * getDeclaredField searches only the target's own class, so each field must be declared there
     * and not inherited.
     */
    private fun getField(target: Any, name: String): Any =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)

    private fun setField(target: Any, name: String, value: Any?) =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
}
