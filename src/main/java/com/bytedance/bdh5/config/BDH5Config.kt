/*
 * Holds the settings for the H5 component in an immutable data class, built through two fluent
 * builders that share common setters. A Builder collects H5-specific values and, in build, fills
 * any application, app id, app version, device id or region it lacks from a OneKitBuilder, then
 * checks the application and app id before constructing the config. The offline resource host,
 * access key, URL prefixes and debug flag come from the Builder alone.
 */
package com.bytedance.bdh5.config

import android.app.Application
import android.text.TextUtils
import java.util.regex.Pattern

data class BDH5Config constructor(

    internal val enableDebug: Boolean = false,
    internal val application: Application,
    internal val appId: String = "",
    internal val appVersion: String = "",
    internal val deviceId: String = "",
    internal val region: String = "",
    internal val offlineResourceServiceHost: String = "",
    internal val offlineResourceAccessKey: String = "",
    internal val offlineResourceUrlPrefixes: List<Pattern> = ArrayList()

) {

    /**
     * The recursive type parameter lets each shared setter return the concrete subclass through
     * self(), so a chain such as Builder().setAppId(...).enableDebug() keeps Builder-only methods
     * reachable.
     */
    abstract class BaseBuilder<B : BaseBuilder<B>> {

        internal var application: Application? = null
        internal var appId: String = ""
        internal var appVersion: String = ""
        internal var deviceId: String = ""
        internal var region: String = ""

        fun setAppId(appId: String): B {
            return self().apply {
                this.appId = appId
            }
        }

        fun setAppVersion(appVersion: String): B {
            return self().apply {
                this.appVersion = appVersion
            }
        }

        fun setDeviceId(deviceId: String): B {
            return self().apply {
                this.deviceId = deviceId
            }
        }

        fun setApplication(app: Application): B {
            return self().apply {
                this.application = app
            }
        }

        fun setRegion(region: String): B {
            return self().apply {
                this.region = region
            }
        }

        /**
         * Each subclass returns this, which keeps the shared setter chain typed as B.
         */
        abstract fun self(): B
    }

    class OneKitBuilder : BaseBuilder<OneKitBuilder>() {

        override fun self(): OneKitBuilder {
            return this
        }
    }

    class Builder : BaseBuilder<Builder>() {

        internal var enableDebug: Boolean = false
        /**
         * Used when setOfflineResourceServiceHost is never called; unlike the shared values it is
         * not taken from the OneKit builder.
         */
        private var offlineResourceServiceHost: String = "offline-resources.example"
        private var offlineResourceAccessKey: String = ""
        private var offlineResourceUrlPrefixes: MutableList<Pattern> = ArrayList()

        fun enableDebug(): Builder {
            return self().apply {
                this.enableDebug = true
            }
        }

        fun setOfflineResourceServiceHost(host: String): Builder {
            return self().apply {
                this.offlineResourceServiceHost = host
            }
        }

        fun setOfflineResourceAccessKey(key: String): Builder {
            return self().apply {
                this.offlineResourceAccessKey = key
            }
        }

        /**
         * Replaces earlier prefixes instead of appending, copying the caller's elements into the
         * builder's own list.
         */
        fun setOfflineResourceUrlPrefixes(prefixes: List<Pattern>): Builder {
            return self().apply {
                this.offlineResourceUrlPrefixes.clear()
                this.offlineResourceUrlPrefixes.addAll(prefixes)
            }
        }

        // Values not set on this builder are taken from the OneKit builder.
        internal fun build(oneKitConfigBuilder: OneKitBuilder): BDH5Config {
            // A value counts as unset when null or, for strings, empty per TextUtils.isEmpty; e.g.
            // appId "" here with "1234" on the OneKit builder yields "1234". The fallbacks are
            // written into this builder's own fields.
            if (this.application == null) {
                this.application = oneKitConfigBuilder.application
            }
            // Throws IllegalArgumentException if neither builder supplied an application, so the
            // !! below cannot see null.
            checkArgument(this.application, "Failed to build BDH5Config, application is null")
            if (TextUtils.isEmpty(this.appId)) {
                this.appId = oneKitConfigBuilder.appId
            }
            checkArgument(this.appId.ifEmpty { null }, "Failed to build BDH5Config, app id is empty")
            if (TextUtils.isEmpty(this.appVersion)) {
                this.appVersion = oneKitConfigBuilder.appVersion
            }
            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = oneKitConfigBuilder.deviceId
            }
            if (TextUtils.isEmpty(this.region)) {
                this.region = oneKitConfigBuilder.region
            }
            return BDH5Config(
                enableDebug = this.enableDebug,
                application = this.application!!,
                appId = this.appId,
                appVersion = this.appVersion,
                deviceId = this.deviceId,
                region = this.region,
                offlineResourceServiceHost = this.offlineResourceServiceHost,
                offlineResourceAccessKey = this.offlineResourceAccessKey,
                offlineResourceUrlPrefixes = this.offlineResourceUrlPrefixes
            )
        }

        /**
         * Returns its argument unchanged when non-null; build ignores the result and calls it only
         * for the exception.
         */
        private fun checkArgument(any: Any?, errorMsg: String): Any? {
            if (any == null) {
                throw IllegalArgumentException(errorMsg)
            }
            return any
        }

        override fun self(): Builder {
            return this
        }
    }
}
