/*
 * Registers BDH5 as a OneKit component. getComponents describes what it depends on and supplies a
 * factory. That factory's create builds a OneKit config from the container's Context and AppInfo,
 * initializes BDH5 with it, then returns BDH5.
 */
package com.bytedance.bdh5.onekit

import android.app.Application
import android.content.Context
import com.bytedance.bdh5.BDH5
import com.bytedance.bdh5.config.BDH5Config
import com.volcengine.onekit.component.Component
import com.volcengine.onekit.component.ComponentContainer
import com.volcengine.onekit.component.ComponentFactory
import com.volcengine.onekit.component.ComponentRegistrar
import com.volcengine.onekit.component.Dependency
import com.volcengine.onekit.service.AppInfo
import com.volcengine.onekit.service.Device

class BDH5ComponentRegistrar : ComponentRegistrar {

    override fun getComponents(): MutableList<Component<out Any>> {
        // Context and AppInfo are declared required, matching the factory's non-null reads of
        // both, while Device is declared optional.
        val component = Component.Builder(BDH5::class.java)
            .addDependency(Dependency.optional(Device::class.java))
            .addDependency(Dependency.required(AppInfo::class.java))
            .addDependency(Dependency.required(Context::class.java))
            .factory(BDH5ComponentFactory())
            .build()
        return mutableListOf(component)
    }

    private class BDH5ComponentFactory : ComponentFactory<BDH5> {
        override fun create(container: ComponentContainer): BDH5 {
            // Each !! throws NullPointerException if the container yields null.
            val context = container.get(Context::class.java)!!
            val appInfo = container.get(AppInfo::class.java)!!
            // The cast needs applicationContext to be an Application, or it throws
            // ClassCastException.
            val oneKitConfig = BDH5Config.OneKitBuilder()
                .setApplication(context.applicationContext as Application)
                .setAppVersion(appInfo.versionName)
                .setRegion(appInfo.region.getName())
            BDH5.initializeWithOneKit(oneKitConfig)
            return BDH5
        }
    }

    companion object {
        private const val TAG = "BDH5ComponentRegistrar"
    }
}
